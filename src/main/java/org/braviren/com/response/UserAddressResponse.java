/*
 * The saved-address reply: msg is the success flag, and info is the address or null.
 */
package org.braviren.com.response;

public class UserAddressResponse {
    private boolean msg;
    private UserAddressInfoModel info;

    public boolean isMsg() {
        return msg;
    }

    public UserAddressInfoModel getInfo() {
        return info;
    }
}
