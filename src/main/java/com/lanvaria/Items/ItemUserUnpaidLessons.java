/*
 * Holds one entry with an id, lessonName, insDate, price and amount as strings, stored and
 * returned unchanged.
 */
package com.lanvaria.Items;

public class ItemUserUnpaidLessons {
    private String id;
    private String lessonName;
    private String insDate;
    /**
     * price and amount are independent strings; neither is computed from the other here, so each
     * must be set.
     */
    private String price;
    private String amount;

    public void setId(String id) {
        this.id = id;
    }

    public String getLessonName() {
        return lessonName;
    }
    public void setLessonName(String lessonName) {
        this.lessonName = lessonName;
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

    public String getAmount() {
        return amount;
    }
    public void setAmount(String amount) {
        this.amount = amount;
    }
}
