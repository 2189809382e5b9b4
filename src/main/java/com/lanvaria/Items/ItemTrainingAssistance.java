/*
 * Holds a user's training totals: attendance and reservation counts as ints and their title texts
 * as strings, with plain accessors.
 */
package com.lanvaria.Items;

public class ItemTrainingAssistance {

    /**
     * The int fields default to 0 when never set, so 0 cannot be told apart from a missing value.
     */
    private int userId, TotalAsists, TotalReserves;
    private String TitleTotalTimeAsisted;
    private String TitleTotalTimeReserved;

    public int getUserId() {
        return userId;
    }
    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getTitleTotalTimeAsisted() {
        return TitleTotalTimeAsisted;
    }
    public void setTitleTotalTimeAsisted(String titleTotalTimeAsisted) {
        // The capitalized fields differ from the lowercase parameters, so plain assignment needs
        // no this.
        TitleTotalTimeAsisted = titleTotalTimeAsisted;
    }
    public String getTitleTotalTimeReserved() {
        return TitleTotalTimeReserved;
    }
    public void setTitleTotalTimeReserved(String titleTotalTimeReserved) {
        TitleTotalTimeReserved = titleTotalTimeReserved;
    }

    public int getTotalAsists() {
        return TotalAsists;
    }
    public void setTotalAsists(int totalAsists) {
        TotalAsists = totalAsists;
    }

    public int getTotalReserves() {
        return TotalReserves;
    }
    public void setTotalReserves(int totalReserves) {
        TotalReserves = totalReserves;
    }
}
