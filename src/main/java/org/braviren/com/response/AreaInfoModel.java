/*
 * One area: its numeric id and its name, read-only here.
 */
package org.braviren.com.response;

public class AreaInfoModel {
    private int areaId;
    private String areaName;

    public int getAreaId() {
        return areaId;
    }

    public String getAreaName() {
        return areaName;
    }
}
