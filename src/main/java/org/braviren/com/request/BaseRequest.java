package org.braviren.com.request;

/** The logged-in user, as the server issued it at login. */
public class BaseRequest {
    private int userId;
    private String code;

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
