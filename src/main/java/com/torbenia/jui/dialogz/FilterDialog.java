/*
 * Presents a title-less dialog with filter and add buttons from the filter_dialog layout over a
 * transparent window background. The button fields are filled in onCreate, which runs on the first
 * show, so a caller must show the dialog before attaching listeners to them. onClick dismisses the
 * dialog for any view it receives.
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

public class FilterDialog extends AppCompatDialog implements
        android.view.View.OnClickListener {
    public Activity c;
    public Dialog d;
    public Button filter;
    public Button add;

    public FilterDialog(Activity a) {
        super(a);
        this.c = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, because the window rejects
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.filter_dialog);
        filter = findViewById(R.id.filter_btn);
        add = findViewById(R.id.add_btn);

        getWindow().setGravity(Gravity.NO_GRAVITY);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_btn:

                break;
            default:
                break;
        }
        dismiss();
    }
}
