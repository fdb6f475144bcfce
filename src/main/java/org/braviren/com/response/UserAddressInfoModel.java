/*
 * A user's saved address as the server returns it. Its names differ from SubmitAddressRequest's:
 * userName, phone and zipCode here stand for contactName, contactPhone and contactCode there, and
 * areaId for regionId.
 */
package org.braviren.com.response;

public class UserAddressInfoModel {
    private int areaId;
    private String areaName;
    private String userName;
    private String phone;
    private String zipCode;
    private String detailAddress;

    public int getAreaId() {
        return areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public String getUserName() {
        return userName;
    }

    public String getPhone() {
        return phone;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getDetailAddress() {
        return detailAddress;
    }
}
