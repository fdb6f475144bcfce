package org.yuwei.com.cn.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.yuwei.com.cn.R;

/**
 * A message dialog: a title line (setDialogTitle, hidden while empty), the message
 * (setDialogText), a horizontal progress bar (hidden until showProgress), an OK button whose click
 * is the caller's (setBtnOnClick) and a cancel button that closes the dialog, shown or hidden by
 * setCancel. The views exist from the constructor on, so the setters work before or after show().
 */
public class CommonDialog extends Dialog {
    private final TextView dialogTitle;
    private final TextView dialogText;
    private final ProgressBar mProgress;
    private final Button dialogOk;
    private final Button dialogCancel;

    public CommonDialog(Context context) {
        super(context);
        setContentView(R.layout.yw_common_dialog);
        dialogTitle = findViewById(R.id.yw_dialog_title);
        dialogText = findViewById(R.id.yw_dialog_text);
        mProgress = findViewById(R.id.yw_dialog_progress);
        dialogOk = findViewById(R.id.yw_dialog_ok);
        dialogCancel = findViewById(R.id.yw_dialog_cancel);
        dialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    /** Shows the cancel button with the given label, or hides it. */
    public void setCancel(boolean showCancel, String cancelStr) {
        dialogCancel.setText(cancelStr);
        dialogCancel.setVisibility(showCancel ? View.VISIBLE : View.GONE);
    }

    public void setDialogText(String text) {
        dialogText.setText(text);
    }

    public void setDialogTitle(String text) {
        dialogTitle.setText(text);
        dialogTitle.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void setOkTextColor(int color) {
        dialogOk.setTextColor(color);
    }

    public void setCancelTextColor(int color) {
        dialogCancel.setTextColor(color);
    }

    public void setBtnOnClick(View.OnClickListener listener) {
        dialogOk.setOnClickListener(listener);
    }

    public ProgressBar getProgressBar() {
        return mProgress;
    }

    public void showProgress() {
        mProgress.setVisibility(View.VISIBLE);
    }

    public View getOkButton() {
        return dialogOk;
    }
}
