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

/**
 * Uses the same view id and structure as ErrorDialog, but with the no_data layout. It shows the
 * given text and has no buttons.
 */
public class NoDataDialog extends AppCompatDialog  {
    public Activity df;
    public Dialog dr;

    TextView text;
    String error;

    public NoDataDialog(Activity a, String s) {
        super(a);
        this.df = a;
        this.error = s;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, as the window requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.no_data);

        text= findViewById(R.id.errorText);
        // The constructor text is applied on the first show().
        text.setText(error);

        getWindow().setGravity(Gravity.NO_GRAVITY);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }

}
