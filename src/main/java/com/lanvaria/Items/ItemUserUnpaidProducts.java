/*
 * Holds one entry with invId, productName, insDate, price and paid as strings that pass through
 * unchanged.
 */
package com.lanvaria.Items;

public class ItemUserUnpaidProducts {
    private String invId;
    private String productName;
    private String insDate;
    private String price;
    /**
     * paid is a string, not a boolean, so any check must compare the exact text the caller set; it
     * is null until set.
     */
    private String paid;

    public void setInvId(String invId) {
        this.invId = invId;
    }

    public String getProductName() {
        return productName;
    }
    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getInsDate() {
        return insDate;
    }
    public void setInsDate(String insDate) {
        this.insDate = insDate;
    }

    public String getPrice() {
        return price;
    }
    public void setPrice(String price) {
        this.price = price;
    }

    public String getPaid() {
        return paid;
    }
    public void setPaid(String paid) {
        this.paid = paid;
    }
}
