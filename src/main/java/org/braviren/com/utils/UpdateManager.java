/*
 * Offers an app update from a version response and, once the user accepts, downloads the APK on a
 * background thread into an update folder under the app's internal files directory while a
 * progress dialog shows. The thread passes progress and completion to a main-thread Handler
 * through the shared progress field and two message codes. On completion the Handler dismisses the
 * dialog and either installs or, on API 26+ without install permission, opens the unknown-sources
 * settings screen. Installing goes ahead only when the downloaded archive parses, has a label, and
 * matches the running app's package name and signature set.
 */
package org.braviren.com.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.braviren.com.response.VersionResponse;
import org.yuwei.com.cn.utils.CommonDialog;

public class UpdateManager {
    /**
     * Request code for the unknown-sources settings screen; the Handler starts it under this code,
     * so onActivityResult can match it against this constant.
     */
    public static final int GET_UNKNOWN_APP_SOURCES = 11002;
    /**
     * Message codes from the download thread to mHandler: one after every chunk read, and one at
     * end of stream.
     */
    private static final int DOWN_UPDATE = 1;
    private static final int DOWN_OVER = 2;
    /**
     * Static and reassigned by every constructor, so the most recently built UpdateManager decides
     * where all instances save and look for the APK.
     */
    private static String savePath;
    private static String saveFileName;
    private Context mContext;
    private String apkUrl;
    private Activity activity;
    private String updateMsg = "有最新的软件包哦，亲快下载吧~";
    private CommonDialog downloadDialog;
    /**
     * Percent downloaded. The download thread writes it, and the main thread reads it when
     * DOWN_UPDATE arrives.
     */
    private int progress;
    private ProgressBar mProgress;
    private AlertDialog.Builder builder1;
    /**
     * Checked after each chunk is written. Once it is true, the loop stops without sending
     * DOWN_OVER, so no install follows.
     */
    private boolean interceptFlag = false;
    private boolean HaveUpdated = false;
    private Thread downLoadThread;

    public UpdateManager(Context context, String apkUrl, Activity activity) {
        this.mContext = context;
        this.apkUrl = apkUrl;
        this.activity = activity;
        // App-private internal storage; the APK file sits directly inside this update folder.
        savePath = mContext.getApplicationContext().getFilesDir().getAbsolutePath() + "/update/";
        saveFileName = savePath + "qingnengpuzhuo.apk";

    }

    /**
     * 检测软件更新
     */
    public void checkUpdateInfo(VersionResponse response) {
        showNoticeDialog(response);
    }

    private void showNoticeDialog(VersionResponse response) {
        CommonDialog dialog = new CommonDialog(mContext);
        dialog.show();
        dialog.setCancel(true, "暂不升级");
        // Only the first entry of the nested info list is read, so an empty list throws
        // IndexOutOfBoundsException here.
        boolean force = response.getInfo().getInfo().get(0).isAndroidForceUpdate();
        // For a forced update, setCancel is called a second time with false and another label,
        // overriding the call just above.
        if (force) dialog.setCancel(false, "慷慨升级");
        // Back press and outside touches cannot close the prompt.
        dialog.setCancelable(false);
        dialog.setDialogText(updateMsg + "\n" + response.getInfo().getInfo().get(0).getRemark());
        dialog.setCanceledOnTouchOutside(false);
        // Accepting marks that an update was started, opens the download dialog (which starts the
        // download), then dismisses this prompt.
        dialog.setBtnOnClick(v -> {
            HaveUpdated = true;
            showDownloadDialog();
            dialog.dismiss();
        });
        dialog.setOnDismissListener(dismissed -> dialog.dismiss());
        dialog.setOnCancelListener(canceled -> {
        });
    }

    /**
     * 显示软件下载对话框
     */
    private void showDownloadDialog() {
        downloadDialog = new CommonDialog(mContext);
        downloadDialog.show();
        // The bar is fetched before downloadApk runs, so it is already set when the first
        // DOWN_UPDATE reaches the Handler.
        mProgress = downloadDialog.getProgressBar();
        downloadDialog.showProgress();
        downloadDialog.setCancelable(false);
        downloadDialog.setCanceledOnTouchOutside(false);
        downloadDialog.setCancel(false, "软件版本更新");
        downloadDialog.setDialogText("软件版本更新");
        // The confirm button is hidden and its listener does nothing, so the dialog stays up until
        // the Handler dismisses it on DOWN_OVER or the download fails.
        downloadDialog.getOkButton().setVisibility(View.GONE);
        downloadDialog.setBtnOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        downloadApk();
    }

    /**
     * Returns a path ending in "/": an app-specific external directory when external storage is
     * mounted or not removable, otherwise the internal files directory. If getExternalFilesDir
     * returns null, the NullPointerException is caught and null is returned.
     */
    public String getDiskFielsDir(Context context) {
        String path = null;
        try {
            //如果外部存储可用的话
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                    !Environment.isExternalStorageRemovable()) {
                String appUrl = Environment.getExternalStorageDirectory() + "/sgh";
                //获得外部存储文件夹
                if (!TextUtils.isEmpty(appUrl)) {
                    path = context.getExternalFilesDir(appUrl).getPath() + "/";
                } else {
                    path = context.getFilesDir().getPath() + "/";
                }

            } else {
                path = context.getFilesDir().getPath() + "/";
            }


        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Runs on downLoadThread. It streams apkUrl into saveFileName in 1024-byte chunks.
     */
    private Runnable mdownApkRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                URL url = new URL(apkUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                // getContentLength gives -1 when the length is not known.
                int length = conn.getContentLength();
                InputStream ins = conn.getInputStream();
                File file = new File(savePath);
                // mkdir creates only the update folder, because its parent (the files directory)
                // already exists.
                if (!file.exists()) file.mkdir();
                File apkFile = new File(saveFileName);
                // Opening the stream truncates any APK left at this path by an earlier download.
                FileOutputStream fos = new FileOutputStream(apkFile);
                int count = 0;
                byte[] buf = new byte[1024];
                int len;
                while (true) {
                    len = ins.read(buf);
                    count += len;
                    // Integer percent. For example, 512000 bytes read of a 2048000-byte file gives
                    // (512000 / 2048000) * 100 = 25.
                    progress = (int) (((float) count / length) * 100);
                    // 更新进度
                    mHandler.sendEmptyMessage(DOWN_UPDATE);
                    // read returns -1 at end of stream, so the completion message is posted and
                    // nothing more is written.
                    if (len <= 0) {
                        // 下载完成
                        mHandler.sendEmptyMessage(DOWN_OVER);
                        break;
                    }
                    fos.write(buf, 0, len);
                    if (interceptFlag) {
                        break;
                    }
                }
                fos.close();
                ins.close();
            } catch (MalformedURLException e) {
                // A failed download closes the download dialog; DOWN_OVER is not sent, so no
                // install is attempted.
                e.printStackTrace();
                mHandler.post(() -> downloadDialog.dismiss());
            } catch (IOException e) {
                e.printStackTrace();
                mHandler.post(() -> downloadDialog.dismiss());
            }
        }
    };

    /**
     * 下载apk
     */
    private void downloadApk() {
        // Each call starts a new thread running the same Runnable against the same file.
        downLoadThread = new Thread(mdownApkRunnable);
        downLoadThread.start();
    }

    /**
     * True only when there is an active network and its type is Wi-Fi. No active network gives
     * false.
     */
    private static boolean isWifi(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null
                && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

    /**
     * 安装apk
     */
    private void installApk() {

        Log.e("update", "准备安装apk");
        // The archive is validated before any intent is built. A partial or foreign APK stops here
        // with only a log entry.
        if (!checkAPKIsFull()) {
            //空间大小,完整度等检测;
            Log.e("update", "升级:下载的安装包不完整!");
            return;
        }
        Log.e("update", "apk路径:" + saveFileName);
        try {
            File apkfile = new File(saveFileName);
            if (!apkfile.exists()) {
                Log.e("update", "apk文件不存在");
                return;
            }

            Intent installIntent;
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //7.0后
                installIntent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                uri = FileProvider.getUriForFile(mContext, "org.braviren.com.provider", apkfile);
                installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                installIntent = new Intent(Intent.ACTION_VIEW);
                uri = Uri.fromFile(apkfile);
            }
            installIntent.setDataAndType(uri, "application/vnd.android.package-archive");

            mContext.startActivity(installIntent);
        } catch (Exception e) {
            // Exceptions such as no matching activity, or a path the FileProvider does not cover,
            // are printed and swallowed.
            e.printStackTrace();

        }
    }

    /**
     * 检查APK是否完整
     */
    private boolean checkAPKIsFull() {
        // Returns false when getPackageArchiveInfo returns null (for example, a truncated
        // download), when the label is empty, when the package name differs from this app's, or
        // when the signatures differ. Otherwise it returns true.
        boolean rs = true;
        PackageManager pm = mContext.getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(saveFileName,
                PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES);
        String appName, packageName;
        if (archiveInfo != null) {
            ApplicationInfo applicationInfo = archiveInfo.applicationInfo;
            appName = pm.getApplicationLabel(applicationInfo).toString();
            if (TextUtils.isEmpty(appName)) {
                Log.e("update", "升级:安装包的应用名称为空:" + appName);
                return false;
            }
            packageName = applicationInfo.packageName;
            if (!packageName.equals(mContext.getPackageName())) {
                Log.e("update", "升级:安装包的报名和apk的报名不一致:" + packageName + " , " + mContext.getPackageName());
                return false;
            }
            if (!hasSameSignatures(pm, archiveInfo)) {
                Log.e("update", "升级:安装包的签名和当前应用的签名不一致");
                return false;
            }
        } else {
            return false;
        }
        return rs;
    }

    /**
     * 检查安装包签名与当前应用签名是否一致
     */
    private boolean hasSameSignatures(PackageManager pm, PackageInfo archiveInfo) {
        // An archive with no reported signatures is rejected before the installed package is
        // queried.
        if (archiveInfo.signatures == null || archiveInfo.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            // Comparing as sets ignores order and duplicates. Signature.equals compares the raw
            // bytes, so an APK signed with any other key gives unequal sets.
            Set<Signature> current = new HashSet<>(Arrays.asList(installed.signatures));
            Set<Signature> archive = new HashSet<>(Arrays.asList(archiveInfo.signatures));
            return current.equals(archive);
        } catch (PackageManager.NameNotFoundException e) {
            // Failing to find this app's own package is treated as a mismatch.
            return false;
        }
    }

    /**
     * On API 26+, installs only if install permission is now granted and otherwise does nothing.
     * Below 26, it installs directly. Usable after the settings screen returns.
     */
    public void checkIsAndroidO() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (activity.getPackageManager().canRequestPackageInstalls()) {
                installApk();
            }
        } else {
            installApk();
        }

    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates this object. Because
     * handleMessage touches dialogs and the progress bar, UpdateManager must be built on the main
     * thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_UPDATE:
                    // Shows whatever progress holds when the message is handled, which may lag the
                    // download thread.
                    mProgress.setProgress(progress);
                    break;
                case DOWN_OVER:
                    if (downloadDialog != null && downloadDialog.isShowing()) {
                        downloadDialog.dismiss();
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        boolean isAllow = activity.getPackageManager().canRequestPackageInstalls();
                        if (isAllow) {
                            installApk();
                        } else {
                            // The package: URI opens the settings screen on this app's own entry.
                            Uri packageURI = Uri.parse("package:" + activity.getPackageName());
                            Intent intent = null;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                            }     //注意这个是8.0新API
                            // The user's choice comes back through the activity's onActivityResult
                            // under GET_UNKNOWN_APP_SOURCES. Nothing here installs afterwards, so
                            // installing needs another call such as checkIsAndroidO.
                            activity.startActivityForResult(intent, GET_UNKNOWN_APP_SOURCES);
                        }
                    } else {
                        installApk();
                    }
                // DOWN_OVER has no break of its own and falls through to default, which only
                // breaks.
                default:
                    break;
            }
        }
    };

}
