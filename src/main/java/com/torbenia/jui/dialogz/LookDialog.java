/*
 * Lets the user pick male, female or both from the look_dialog layout in a title-less dialog with
 * a transparent background. The label for the third button comes from the constructor string and
 * is applied in onCreate, after the layout is inflated. The button fields are null until the first
 * show, so callers show the dialog before attaching listeners, as the ad form does with "Both".
 */
package com.torbenia.jui.dialogz;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.torbenia.jui.R;

public class LookDialog extends AppCompatDialog implements
        android.view.View.OnClickListener {
    public Activity c;
    public Dialog d;
    public Button male_l;
    public Button female_l;
    public Button both_l;
    public String who;


    public LookDialog(Activity a, String s) {
        super(a);
        this.c = a;
        this.who = s;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.look_dialog);
        male_l = findViewById(R.id.male_btn_look);
        female_l = findViewById(R.id.female_btn_look);
        both_l = findViewById(R.id.both_btn_look);
        // This replaces whatever text the layout gives the third button.
        both_l.setText(who);

        getWindow().setGravity(Gravity.NO_GRAVITY);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.male_btn_look:
                break;
            default:
                break;
        }
        dismiss();
    }
}
