/*
 * A read-only view of one order's goods: the order code, product name, image path and count, plus
 * the recipient's name, phone and detail address. The int fields default to 0 when the reply omits
 * them, which for status reads as not sent yet.
 */
package org.braviren.com.response;

/** The goods of a trade; status 0 = not sent yet, totalCost in points. */
public class OrderInfoModel {
    private String code;
    private int status;
    private String productImgPath;
    private String productName;
    private int count;
    private int totalCost;
    private String name;
    private String phone;
    private String detailAddress;

    public String getCode() {
        return code;
    }

    public int getStatus() {
        return status;
    }

    public String getProductImgPath() {
        return productImgPath;
    }

    public String getProductName() {
        return productName;
    }

    public int getCount() {
        return count;
    }

    public int getTotalCost() {
        return totalCost;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getDetailAddress() {
        return detailAddress;
    }
}
