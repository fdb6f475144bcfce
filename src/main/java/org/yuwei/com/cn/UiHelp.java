/*
 * Keeps one ProgressDialog per Activity, created on first use and then reused, so repeated calls
 * change its message instead of stacking dialogs.
 */
package org.yuwei.com.cn;

import android.app.Activity;
import android.app.ProgressDialog;

/** The screen's one progress dialog. */
public class UiHelp {
    private final Activity activity;
    private ProgressDialog progressDialog;

    public UiHelp(Activity activity) {
        this.activity = activity;
    }

    public void buildProgressDialog(String msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage(msg);
        // Skips show when the dialog is already up or the Activity is finishing.
        if (!progressDialog.isShowing() && !activity.isFinishing()) {
            progressDialog.show();
        }
    }

    public void cancleProgressDialog() {
        // Does nothing when no dialog was built yet or it is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
