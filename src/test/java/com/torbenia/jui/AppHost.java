package com.torbenia.jui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's host (README): launches StartActivity under Robolectric against the local
 * Parse Server, follows it to the screen it opens, if any, and saves that screen to
 * target/screenshot.png. Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Null when StartActivity showed its form. Then the form itself is captured.
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next != null) {
            // Builds the next screen from the recorded intent, extras included, as the system
            // would start it.
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        Wait.until("the screen to settle", new Wait.Condition() {
            public boolean met() {
                return true;
            }
        });
        View root = screen.getWindow().getDecorView().getRootView();
        // Sized from the laid-out root. A width or height of 0 makes createBitmap throw. NATIVE
        // graphics mode makes draw() render real pixels.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // Relative to the working directory. The target directory must exist, or the stream fails
        // to open.
        File file = new File("target/screenshot.png");
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality 100 has no effect.
        shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println(screen.getClass().getSimpleName() + " shown, screenshot saved to " + file.getAbsolutePath());
    }
}
