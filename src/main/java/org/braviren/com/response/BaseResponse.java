/*
 * A success flag, msg, plus the server's message text; both are only read here.
 */
package org.braviren.com.response;

public class BaseResponse {
    private boolean msg;
    private String message;

    public boolean isMsg() {
        return msg;
    }

    public String getMessage() {
        return message;
    }
}
