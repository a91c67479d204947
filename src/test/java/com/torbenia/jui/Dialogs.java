package com.torbenia.jui;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.fail;

/**
 * The dialogs that the app shows, as a person sees them: waited for, read and clicked by label.
 */
public final class Dialogs {

    /** Waits until the newest dialog is a showing one of that type. */
    public static <T extends Dialog> T await(final Class<T> type) throws Exception {
        // Only the newest dialog counts. An older dialog of that type still showing does not.
        Wait.until(type.getSimpleName(), new Wait.Condition() {
            public boolean met() {
                Dialog d = ShadowDialog.getLatestDialog();
                return type.isInstance(d) && d.isShowing();
            }
        });
        // Read again after the wait, since the condition keeps no reference.
        return type.cast(ShadowDialog.getLatestDialog());
    }

    /** Every text that the dialog shows, a line each. */
    public static String text(Dialog dialog) {
        StringBuilder all = new StringBuilder();
        // Walks the whole window, titles and buttons included.
        collect(dialog.getWindow().getDecorView(), all, null);
        return all.toString();
    }

    /** Clicks the dialog's button with that label. */
    public static void click(Dialog dialog, String label) {
        // A one-element array lets the recursive walk hand the match back.
        Button[] found = new Button[1];
        // A throwaway StringBuilder, since only the button is wanted.
        collect(dialog.getWindow().getDecorView(), new StringBuilder(), found, label);
        if (found[0] == null) {
            fail("no button " + label + " in " + text(dialog));
        }
        // performClick runs the listener as a tap would, without touch events.
        found[0].performClick();
    }

    private static void collect(View view, StringBuilder all, Button[] found, String... label) {
        // Only the view's own visibility is checked, so a visible view inside a hidden parent is
        // still read.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            all.append(((TextView) view).getText()).append('\n');
            // An exact, case-sensitive label. When several buttons match, the last in tree order
            // wins.
            if (found != null && view instanceof Button && ((Button) view).getText().toString().equals(label[0])) {
                found[0] = (Button) view;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), all, found, label);
            }
        }
    }
}
