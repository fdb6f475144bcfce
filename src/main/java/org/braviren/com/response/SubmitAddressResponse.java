package org.braviren.com.response;

/** info 1 = saved; otherwise message says why not. */
public class SubmitAddressResponse {
    private boolean msg;
    private int info;
    private String message;

    public boolean isMsg() {
        return msg;
    }

    public int getInfo() {
        return info;
    }

    public String getMessage() {
        return message;
    }
}
