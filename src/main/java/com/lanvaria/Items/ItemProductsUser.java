/*
 * Holds one entry of a title, quantity, total and date with its id and establishment id, all
 * strings passed through unchanged.
 */
package com.lanvaria.Items;

public class ItemProductsUser {
    private String id;
    private String establishmentId;
    private String title;
    /**
     * quantity and total are independent strings; total is not computed from quantity or any price
     * here, so each must be set on its own.
     */
    private String quantity;
    private String total;
    private String date;

    public void setId(String id) {
        this.id = id;
    }

    public void setEstablishmentId(String establishmentId) {
        this.establishmentId = establishmentId;
    }

    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }

    public String getQuantity() {
        return quantity;
    }
    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getTotal() {
        return total;
    }
    public void setTotal(String total) {
        this.total = total;
    }

    public String getDate() {
        return date;
    }
    public void setDate(String date) {
        this.date = date;
    }
}
