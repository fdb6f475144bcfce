/*
 * The area list reply: msg is the success flag, and info holds the areas or null.
 */
package org.braviren.com.response;

import java.util.List;

public class AreaListResponse {
    private boolean msg;
    private List<AreaInfoModel> info;

    public boolean isMsg() {
        return msg;
    }

    public List<AreaInfoModel> getInfo() {
        return info;
    }
}
