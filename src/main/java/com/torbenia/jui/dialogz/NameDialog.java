/*
 * Asks for a name in a title-less dialog from the name_dialog layout with a transparent window
 * background. The OK button and text field are bound in onCreate, which the first show triggers,
 * so reading or wiring them before then finds null fields. onClick dismisses the dialog whichever
 * view was clicked.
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

public class NameDialog extends AppCompatDialog implements
        android.view.View.OnClickListener {
    public Activity c;
    public Button ok;
    public EditText e;

    public NameDialog(Activity a) {
        super(a);
        this.c = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView; the window rejects feature requests once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.name_dialog);
        ok = findViewById(R.id.btn_okn);
        e = findViewById(R.id.editText);

        getWindow().setGravity(Gravity.NO_GRAVITY);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_okn:

                break;
            default:
                break;
        }
        dismiss();
    }
}
