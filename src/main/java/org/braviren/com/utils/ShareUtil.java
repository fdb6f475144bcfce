package org.braviren.com.utils;

import org.yuwei.com.cn.utils.SharePreferenceUtil;

/** The app's stored user state, on the base library's preferences. */
public class ShareUtil {
    private static final String IS_LOGIN = "isLogin";
    private static final String IS_FIRST = "isFirst";
    private static final String USER_AGREE = "userAgree";
    /** Read as an int by TBaseActivity as well. */
    private static final String USER_ID = "UserId";
    private static final String CODE = "code";
    private static final String USER_NICK_NAME = "userNickName";

    private final SharePreferenceUtil shareUtil;

    public ShareUtil(SharePreferenceUtil shareUtil) {
        this.shareUtil = shareUtil;
    }

    public boolean getIsLogin() {
        return (boolean) shareUtil.getData(IS_LOGIN, false);
    }

    /** "1" once the guide has been seen. */
    public String getisFirst() {
        return (String) shareUtil.getData(IS_FIRST, "");
    }

    public void saveIsFirst(String isFirst) {
        shareUtil.saveData(IS_FIRST, isFirst);
    }

    public boolean getUserAgree() {
        return (boolean) shareUtil.getData(USER_AGREE, false);
    }

    public void saveUserAgree(boolean agree) {
        shareUtil.saveData(USER_AGREE, agree);
    }

    public int getUserId() {
        return (int) shareUtil.getData(USER_ID, 0);
    }

    public String getCode() {
        return (String) shareUtil.getData(CODE, "");
    }

    /** The user id and code that the server issued at login. */
    public void saveLogin(int userId, String code) {
        shareUtil.saveData(USER_ID, userId);
        shareUtil.saveData(CODE, code);
        shareUtil.saveData(IS_LOGIN, true);
    }

    public void saveUserNickName(String nickName) {
        shareUtil.saveData(USER_NICK_NAME, nickName);
    }
}
