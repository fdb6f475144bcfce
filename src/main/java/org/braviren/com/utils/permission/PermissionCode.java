/*
 * Request codes that let onRequestPermissionsResult or onActivityResult tell which permission or
 * settings request has returned.
 */
package org.braviren.com.utils.permission;

public class PermissionCode {
    //进入设置界面
    public static final int CODE_SETTING_ACTIVITY = 20001;
    public static final int CODE_FOR_WRITE_PERMISSION = 20002;
    //相机权限
    public static final int CODE_FOR_CAMERA_PERMISSION = 20003;

    public static final int CODE_FOR_SMS_PERMISSION = 20004;
    public static final int CODE_LOCATION_PERMISSION = 20005;


}
