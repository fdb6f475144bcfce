package org.braviren.com;

/**
 * Server addresses. They all stand on one base address, a setting: the system property
 * "braviren.server" (default: the address the app was written for, over HTTPS, since the requests
 * carry the user's id, login code and address), so that a run can point the app at another server.
 */
public class HttpUrlConstant {
    public static final String BASE_URL = System.getProperty("braviren.server", "https://shop.example:8084");

    public static final String LOGIN = BASE_URL + "/api/user/Login";
    public static final String ANOUNCRMENT_RECRUIT = BASE_URL + "/api/notice/GetNoticeList";
    public static final String RECTUIT_SHARE = BASE_URL + "/share/notice?id=";
    public static final String UpdateNickAndSex = BASE_URL + "/api/user/UpdateNickAndSex";
    public static final String GetUserAddress = BASE_URL + "/api/order/GetUserAddress";
    public static final String GetAddressList = BASE_URL + "/api/order/GetAddressList";
    public static final String SaveUserAddress = BASE_URL + "/api/order/SaveUserAddress";
    public static final String VERSION_CHECK = BASE_URL + "/api/app/GetVersion";
}
