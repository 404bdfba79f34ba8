/*
 * Wraps one AlertDialog whose positive and negative buttons share a single click listener. That
 * listener looks up the clicked button and forwards it to the OnDialogListener set by
 * setOnDiaLogListener. The window type depends on the API level: TYPE_APPLICATION_OVERLAY from
 * Android O on, TYPE_SYSTEM_ALERT before it. Both types need the overlay permission. showDialog
 * and isShowing pass straight through to the dialog.
 */
package com.alibaba.ailabs.genisdk.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * Asks whether to install a downloaded update. It is built with the application context, so it
 * opens as an overlay window rather than inside an activity.
 */
public class UpdateDialog {
    private final AlertDialog mDialog;
    private OnDialogListener mListener;

    public UpdateDialog(Context context, String content, String title, String ok, String cancel) {
        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With no listener set, a click only dismisses the dialog, which AlertDialog
                // buttons do by default.
                if (mListener == null) {
                    return;
                }
                // mDialog is read at click time, after the constructor has assigned it. The
                // clicked button is passed so the listener can act on that view.
                View button = mDialog.getButton(which);
                // Any button other than the positive one, here only the negative button, goes to
                // dialogNegativeListener.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    mListener.dialogPositiveListener(button, dialog, which);
                } else {
                    mListener.dialogNegativeListener(button, dialog, which);
                }
            }
        };
        mDialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(ok, onClick)
                .setNegativeButton(cancel, onClick)
                .create();
        mDialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
    }

    /**
     * Returns this for chaining. A later call replaces the listener, and null turns forwarding
     * off.
     */
    public UpdateDialog setOnDiaLogListener(OnDialogListener listener) {
        mListener = listener;
        return this;
    }

    public void showDialog() {
        mDialog.show();
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    public interface OnDialogListener {
        void dialogPositiveListener(View customView, DialogInterface dialogInterface, int which);

        void dialogNegativeListener(View customView, DialogInterface dialogInterface, int which);
    }
}
