/*
 * Holds one unpaid membership entry as string fields with plain getters and setters, covering
 * invoice ids and number, membership id, insertion date, lesson name, price, paid and amount.
 */
package com.lanvaria.Items;

public class ItemUnpaidsMemberships {
    /**
     * All ids stay strings, so no numeric parsing or range check happens here.
     */
    private String invId;
    private String invMembId;
    private String invNum;
    private String idMemberships;
    /**
     * insDate is kept in whatever format it was set in.
     */
    private String insDate;
    private String lessonName;
    /**
     * price, paid and amount are strings with no arithmetic or check that they are consistent;
     * callers must parse them to compute anything.
     */
    private String price;
    private String paid;
    private String amount;

    public String getInvId() {
        return invId;
    }
    public void setInvId(String invId) {
        this.invId = invId;
    }

    public String getInvMembId() {
        return invMembId;
    }
    public void setInvMembId(String invMembId) {
        this.invMembId = invMembId;
    }

    public String getInvNum() {
        return invNum;
    }
    public void setInvNum(String invNum) {
        this.invNum = invNum;
    }

    public String getIdMemberships() {
        return idMemberships;
    }
    public void setIdMemberships(String idMemberships) {
        this.idMemberships = idMemberships;
    }

    public String getInsDate() {
        return insDate;
    }
    public void setInsDate(String insDate) {
        this.insDate = insDate;
    }

    public String getLessonName() {
        return lessonName;
    }
    public void setLessonName(String lessonName) {
        this.lessonName = lessonName;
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

    public String getAmount() {
        return amount;
    }
    public void setAmount(String amount) {
        this.amount = amount;
    }
}
