/*
 * Shows a loading dialog as soon as the object is built, using the same layout with or without a
 * caller-supplied title. Both constructors pass the dialog to initDialog, which stores it in the
 * shared field, installs the cancel handling and shows it. Callers hide it later with
 * destroyProgressDialog. When the user cancels, the handler also clears the API request queue and
 * may finish the current activity.
 */
package com.core.lib.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.core.lib.application.BaseFragmentActivity;
import com.core.lib.core.ApiClient;
import com.core.lib.utils.main.AppManager;
import com.lib.custom.R;

@SuppressLint("InflateParams")
public class BufferProgressDialog {
    /**
     * Holds the showing dialog; set to null only when destroyProgressDialog dismisses a dialog
     * that is still showing, after which getProgressDialog returns null.
     */
    private Dialog progress;

    public BufferProgressDialog(Context context) {
        Dialog myDialog = new Dialog(context, R.style.Theme_Lib_BufferDialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.buffer_dialog, null);
        myDialog.setContentView(v);
        initDialog(myDialog);
    }

    public BufferProgressDialog(Context context, String loadTitle) {
        Dialog myDialog = new Dialog(context, R.style.Theme_Lib_BufferDialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.buffer_dialog, null);
        TextView loadTitleTextView = (TextView) v.findViewById(R.id.loadTitleTextView);
        loadTitleTextView.setText(loadTitle);
        myDialog.setContentView(v);
        initDialog(myDialog);
    }

    private void initDialog(Dialog dialog) {
        // Back-key cancel is allowed but outside touches are not, so onCancel runs only through an
        // explicit cancel.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        progress = dialog;
        progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                progress.dismiss();
                // Cancelling clears ApiClient's request queue before the current screen is closed.
                ApiClient.clearRequestQueue();
                Context context = AppManager.getAppManager().currentActivity();
                if (context instanceof BaseFragmentActivity) {
                    BaseFragmentActivity baseFragmentActivity = (BaseFragmentActivity) context;
                    // The match is on simple class name alone, so any activity class called
                    // MainActivity in any package stays open.
                    if (!baseFragmentActivity.getClass().getSimpleName().equals("MainActivity")) {
                        baseFragmentActivity.finish(true);
                    }
                }
            }
        });
        progress.show();
    }

    public void destroyProgressDialog() {
        // If the dialog is no longer showing, the field keeps its reference and is not nulled.
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
            progress = null;
        }
    }

    public Dialog getProgressDialog() {
        return progress;
    }
}
