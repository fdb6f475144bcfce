/*
 * Body of an address save: the contact's name, phone, zip code, detail address and area id, on top
 * of BaseRequest's user id and code. It has only setters; regionId stays 0 unless it is set.
 */
package org.braviren.com.request;

/** contactCode is the zip code, regionId the area id. */
public class SubmitAddressRequest extends BaseRequest {
    private String contactName;
    private String contactPhone;
    private String contactCode;
    private String detailAddress;
    private int regionId;

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public void setContactCode(String contactCode) {
        this.contactCode = contactCode;
    }

    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }

    public void setRegionId(int regionId) {
        this.regionId = regionId;
    }
}
