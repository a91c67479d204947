/*
 * Shows camera and gallery buttons plus a linear layout from the photo_dialog layout in a
 * title-less dialog with a transparent window background. All three views are looked up in
 * onCreate, so they exist only after the dialog has been shown or created. Whatever view onClick
 * receives, the dialog dismisses itself afterwards.
 */
package com.torbenia.jui.dialogz;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.torbenia.jui.R;

public class FotoDialog extends AppCompatDialog implements
        android.view.View.OnClickListener {
    public Activity c;
    public Button camera;
    public Button gallery;
    public LinearLayout ls;

    public FotoDialog(Activity a) {
        super(a);
        this.c = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.photo_dialog);
        camera = findViewById(R.id.camera);
        gallery = findViewById(R.id.gallery);
        ls = findViewById(R.id.sl);

        getWindow().setGravity(Gravity.NO_GRAVITY);
        // The transparent background drops the default dialog frame, leaving only the layout's own
        // drawn content visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.camera:

                break;
            default:
                break;
        }
        dismiss();
    }
}
