/*
 * Shows an age-entry dialog with no title bar and a transparent window background, built from the
 * age_dialog layout. The OK button and text field are looked up only in onCreate, which runs when
 * the dialog is first shown, so both fields stay null until then. Any view passed to onClick ends
 * with the dialog dismissing itself.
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
import android.widget.EditText;

import com.torbenia.jui.R;

public class AgeDialog extends AppCompatDialog implements
        android.view.View.OnClickListener {
    public Activity c;
    public Button ok;
    public EditText e;

    public AgeDialog(Activity a) {
        super(a);
        this.c = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.age_dialog);
        ok = findViewById(R.id.btn_oka);
        e = findViewById(R.id.age_txt);

        getWindow().setGravity(Gravity.NO_GRAVITY);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_oka:

                break;
            default:
                break;
        }
        dismiss();
    }
}
