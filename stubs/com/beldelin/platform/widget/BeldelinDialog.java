package com.beldelin.platform.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Working replacement for the platform SDK's BeldelinDialog: an AlertDialog with a title, a
 * message and two buttons.
 */
public class BeldelinDialog {
    private final AlertDialog.Builder mBuilder;

    public BeldelinDialog(Context context) {
        mBuilder = new AlertDialog.Builder(context);
    }

    public void setTitle(String title) {
        mBuilder.setTitle(title);
    }

    public void setMessage(String message) {
        mBuilder.setMessage(message);
    }

    public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        mBuilder.setPositiveButton(text, listener);
    }

    public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        mBuilder.setNegativeButton(text, listener);
    }

    public void show() {
        mBuilder.show();
    }
}
