/*
 * Shared base for the app's screens. On top of BaseActivity's root-view setup it reads the stored
 * user id, sets the default image resource and wraps the base's shareUtil in a ShareUtil, which
 * subclasses reach through mShareUtil once setRootView has run. It also adds a login check that
 * redirects to LoginActivity, a notice dialog built on CommonDialog with three overloads, and
 * runtime-permission helpers whose results are forwarded to an overridable doRequesrPermission
 * hook.
 */
package org.braviren.com.activity;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import org.braviren.com.R;
import org.braviren.com.utils.ShareUtil;
import org.yuwei.com.cn.BaseActivity;
import org.yuwei.com.cn.utils.CommonDialog;

public class TBaseActivity extends BaseActivity {
    /**
     * Read once in setRootView from the "UserId" entry, defaulting to 0 when nothing is stored; it
     * is not refreshed afterwards.
     */
    protected int userId = 0;
    /**
     * Updated only by checkIsLogin, so it holds the result of the last check rather than the live
     * state.
     */
    protected boolean isLogin = false;
    protected int defaultImg;
    protected ShareUtil mShareUtil;

    @Override
    public void setRootView() {
        super.setRootView();
        // The stored value is cast to int, so the entry must have been saved as an integer.
        userId = (int) shareUtil.getData("UserId", 0);
        defaultImg = R.drawable.moren;
        // mShareUtil stays null until this line runs, so subclasses must call super.setRootView
        // before using it.
        mShareUtil = new ShareUtil(shareUtil);
    }

    protected boolean getIsLogin() {
        return mShareUtil.getIsLogin();
    }

    /**
     * Starts LoginActivity when not logged in, without finishing the current screen, and returns
     * false in that case so the caller can stop.
     */
    @Override
    protected boolean checkIsLogin() {
        isLogin = getIsLogin();
        if (!isLogin) {
            startNextActivity(LoginActivity.class);
        }
        return isLogin;
    }

    /**
     * The dialog is shown first and configured afterwards. Back presses and outside touches do not
     * close it, and the OK handler runs the callback, when one is given, and then dismisses.
     */
    protected void showNoticeDialog(String message, String title, Boolean isCanCancel, String cancelStr, NoticeDialogOkClickEvent noticeDialogOkClickEvent, int okTextColor, int cancelTextColor) {
        final CommonDialog commonDialog = new CommonDialog(this);
        commonDialog.show();
        commonDialog.setCancel(isCanCancel, cancelStr);
        commonDialog.setCancelable(false);
        commonDialog.setDialogText(message);
        commonDialog.setCanceledOnTouchOutside(false);
        commonDialog.setDialogTitle(title);
        // A color of 0 means keep CommonDialog's default for that button.
        if (okTextColor != 0) {
            commonDialog.setOkTextColor(okTextColor);
        }
        if (cancelTextColor != 0) {
            commonDialog.setCancelTextColor(cancelTextColor);
        }
        commonDialog.setBtnOnClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (noticeDialogOkClickEvent != null) {
                    noticeDialogOkClickEvent.okClick();
                }

                commonDialog.dismiss();
            }
        });

        commonDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
    }

    /**
     * Same dialog with the cancel text color left at its default.
     */
    protected void showNoticeDialog(String message, String title, Boolean isCanCancel, String cancelStr, NoticeDialogOkClickEvent noticeDialogOkClickEvent, int okTextColor) {
        showNoticeDialog(message, title, isCanCancel, cancelStr, noticeDialogOkClickEvent, okTextColor, 0);
    }

    /**
     * Passes true for the cancel option and leaves the OK text color at its default.
     */
    protected void showNoticeDialog(String message, String title, String cancelStr, NoticeDialogOkClickEvent noticeDialogOkClickEvent, int cancelTextColor) {
        showNoticeDialog(message, title, true, cancelStr, noticeDialogOkClickEvent, 0, cancelTextColor);
    }

    /**
     * Before API 23 permissions are granted at install time, so the check passes. From API 23 on
     * it returns false at the first permission not granted, and an empty list returns true.
     */
    protected boolean checkPermission(String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The user's answer arrives later in onRequestPermissionsResult with the same request code.
     */
    protected void requestPermission(int request_code, String... permissions) {
        ActivityCompat.requestPermissions(this,
                permissions,
                request_code);
    }

    public interface NoticeDialogOkClickEvent {
        void okClick();
    }

    /**
     * Empty hook for subclasses; it receives each permission result after the base class has
     * handled it.
     */
    protected void doRequesrPermission(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        doRequesrPermission(requestCode, permissions, grantResults);
    }
}
