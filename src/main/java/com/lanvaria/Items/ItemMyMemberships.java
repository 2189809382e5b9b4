/*
 * Holds one membership record for display as string fields with plain getters and setters; no
 * value is parsed or validated.
 */
package com.lanvaria.Items;

public class ItemMyMemberships {
    /**
     * memberships is a single string, not a list.
     */
    private String memberships;
    /**
     * Start and end dates are kept as strings, so nothing here checks their format or that the end
     * follows the start.
     */
    private String dateStarMembership;
    private String dateEndMembership;
    /**
     * Price and session totals stay as strings; any arithmetic needs parsing by the caller.
     */
    private String priceMembership;
    private String sessionsAssistsTotal;
    private String planName;

    public String getDateStarMembership() {
        return dateStarMembership;
    }
    public void setDateStarMembership(String dateStarMembership) {
        this.dateStarMembership = dateStarMembership;
    }

    public String getDateEndMembership() {
        return dateEndMembership;
    }
    public void setDateEndMembership(String dateEndMembership) {
        this.dateEndMembership = dateEndMembership;
    }

    public String getPriceMembership() {
        return priceMembership;
    }
    public void setPriceMembership(String priceMembership) {
        this.priceMembership = priceMembership;
    }

    public String getSessionsAssistsTotal() {
        return sessionsAssistsTotal;
    }
    public void setSessionsAssistsTotal(String sessionsAssistsTotal) {
        this.sessionsAssistsTotal = sessionsAssistsTotal;
    }

    public String getPlanName() {
        return planName;
    }
    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public String getMemberships() {
        return memberships;
    }
    public void setMemberships(String memberships) {
        this.memberships = memberships;
    }
}
