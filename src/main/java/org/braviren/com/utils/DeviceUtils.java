package org.braviren.com.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class DeviceUtils {

    /** The app's versionName from its manifest, or "" when it can't be read. */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
