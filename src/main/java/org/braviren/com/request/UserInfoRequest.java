/*
 * Adds which field to change and its new value to BaseRequest's user id and code; type is 0 unless
 * set.
 */
package org.braviren.com.request;

/** type 1 = nickname, content = the new value. */
public class UserInfoRequest extends BaseRequest {
    private int type;
    private String content;

    public void setType(int type) {
        this.type = type;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
