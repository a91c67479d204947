/*
 * Stand-in for the EasyWayLocation library (com.example.easywaylocation), which no registry serves.
 * Nothing in the app creates one, so it keeps its plainest form: a dialog asking to turn location
 * on, and the answer of the location settings screen handed to the listener.
 */
package com.example.easywaylocation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;

public class EasyWayLocation {
    private final Context context;
    private final Listener listener;

    public EasyWayLocation(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void showAlertDialog(String title, String message, Drawable drawable) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setIcon(drawable)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public void onActivityResult(int resultCode) {
        if (resultCode == Activity.RESULT_OK) {
            listener.locationOn();
        } else {
            listener.locationCancelled();
        }
    }
}
