package com.torbenia.jui.dialogz;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;

import com.torbenia.jui.R;

/**
 * Asks whether the profile data are right before an ad is added. The yes and no buttons are set
 * only in onCreate, so callers must call show() before using them.
 */
public class UserDataDialog extends AppCompatDialog {
    public Activity c;
    public Button yes;
    public Button no;

    public UserDataDialog(Activity a) {
        super(a);
        this.c = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_data_dialog);
        // Found here, and onCreate runs on the first show(). Until then both are null.
        yes = findViewById(R.id.yes);
        no = findViewById(R.id.no);

        getWindow().setGravity(Gravity.NO_GRAVITY);
        // Transparent, so the layout's own background forms the visible box.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
