/*
 * Checks runtime permissions and, if any are missing, requests only the missing ones in one batch
 * under a caller-chosen code. The outcome arrives later in the activity's
 * onRequestPermissionsResult.
 */
package org.braviren.com.utils.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {
    /**
     * 检测权限并申请权限,如果有权限返回true,没有权限返回false
     *
     * @param context     上下文
     * @param permissions 权限数组
     * @return true有权限/false无权限
     */
    public static boolean checkPermission(Activity context, List<String> permissions, int code) {
        // Below API 23, permissions are granted at install, so true is returned without checking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> need_permissions = new ArrayList<>();
            for (String str : permissions) {
                int permissionCheck = ContextCompat.checkSelfPermission(context, str);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    need_permissions.add(str);
                }
            }
            if (need_permissions.size() > 0) {
                requestPermission(context, need_permissions, code);
                // False means a request is now pending, not that it was denied. An empty input
                // list returns true.
                return false;
            }
        }
        return true;
    }

    /**
     * 静态方法
     * 请求权限
     *
     * @param object      上下文
     * @param permissions 权限数组s
     */
    public static void requestPermission(Activity object, List<String> permissions, int code) {
        // The list is copied into an exactly sized array for the request call.
        ActivityCompat.requestPermissions(object, permissions.toArray(new String[permissions.size()]), code);
    }
}
