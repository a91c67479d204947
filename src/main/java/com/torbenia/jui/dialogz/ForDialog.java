/*
 * Offers five choice buttons (all, sex, relations, friendship, chat) in a title-less dialog from
 * the for_dialog layout with a transparent window background. The buttons are found in onCreate,
 * so they are null until the dialog is shown. The ad form shows it first and then wires each
 * button to store a code from 0 to 4 and dismiss.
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

public class ForDialog extends AppCompatDialog implements
        android.view.View.OnClickListener {
    public Activity c;
    public Dialog d;
    public Button for_all;
    public Button for_sex;
    public Button for_relations;
    public Button for_friendship;
    public Button for_chat;



    public ForDialog(Activity a) {
        super(a);
        this.c = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.for_dialog);
        for_all = findViewById(R.id.for_btn_all);
        for_sex = findViewById(R.id.for_btn_sex);
        for_relations = findViewById(R.id.for_btn_relations);
        for_friendship = findViewById(R.id.for_btn_friendship);
        for_chat = findViewById(R.id.for_btn_chat);

        getWindow().setGravity(Gravity.NO_GRAVITY);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }

    @Override
    public void onClick(View v) {
        // Only the default branch exists, so every view reaching onClick ends in dismiss.
        switch (v.getId()) {
            default:
                break;
        }
        dismiss();
    }
}
