/*
 * Displays a message string in a title-less dialog built from the error_dialog layout, with a
 * transparent window background so only the layout's own views are drawn. The message is kept from
 * the constructor and is only written into the text view in onCreate, once the layout exists.
 */
package com.torbenia.jui.dialogz;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;

import com.torbenia.jui.R;

public class ErrorDialog extends AppCompatDialog  {
    public Activity df;
    public Dialog dr;

    TextView text;
    String error;

    public ErrorDialog(Activity a, String s) {
        super(a);
        this.df = a;
        this.error = s;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.error_dialog);

        text= findViewById(R.id.errorText);
        text.setText(error);

        getWindow().setGravity(Gravity.NO_GRAVITY);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }

}
