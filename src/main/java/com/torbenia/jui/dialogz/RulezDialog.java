/*
 * Shows the app's rules string in a title-less dialog from the rules_dialog layout, pinned to the
 * top of the screen over a transparent background. The text is loaded from resources and written
 * into the layout's text view in onCreate. The OK button field is filled there too, while the ad
 * form reaches that button through findViewById after show and dismisses on click.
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
import android.widget.TextView;

import com.torbenia.jui.R;

public class RulezDialog extends AppCompatDialog implements
        android.view.View.OnClickListener
{
    public Activity df;
    public Dialog dr;

    TextView text;
    Button ok;

    public RulezDialog(Activity a) {
        super(a);
        this.df = a;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getContext already works before super.onCreate, since the context is supplied through
        // the constructor.
        String s = getContext().getResources().getString(R.string.rules);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.rules_dialog);

        text= findViewById(R.id.errorText);
        ok= findViewById(R.id.btn_ook);
        text.setText(s);

        getWindow().setGravity(Gravity.TOP);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ook:

                break;
            default:
                break;
        }
        dismiss();
    }
}
