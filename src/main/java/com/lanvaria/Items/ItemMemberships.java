/*
 * Extends ItemToBuy, so a membership shares its id, name, price, description and type, and adds
 * sessions, months and days, each kept as the string it was set to.
 */
package com.lanvaria.Items;

public class ItemMemberships extends ItemToBuy {
    private String sessions;
    private String months;
    private String days;

    public String getSessions() {
        return sessions;
    }
    public void setSessions(String sessions) {
        this.sessions = sessions;
    }

    public String getMonths() {
        return months;
    }
    public void setMonths(String months) {
        this.months = months;
    }

    public String getDays() {
        return days;
    }
    public void setDays(String days) {
        this.days = days;
    }
}
