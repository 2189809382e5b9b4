/*
 * Holds one entry made of an id, an establishmentId, a label and a unit, plus ins, upd and dis
 * pairs of a user and a date, all kept as the strings the setters receive.
 */
package com.lanvaria.Items;

public class ItemEstablishmentMeasures {
    private String id;
    private String establishmentId;
    /**
     * label and unit are stored apart, so showing them together, as in "Weight kg", is left to the
     * caller.
     */
    private String label;
    private String unit;
    /**
     * Each ins, upd and dis pair is set independently; nothing checks that a user comes with a
     * date.
     */
    private String insUser;
    private String insDate;
    private String updUser;
    private String updDate;
    private String disUser;
    private String disDate;

    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }

    public void setEstablishmentId(String establishmentId) {
        this.establishmentId = establishmentId;
    }

    public String getLabel() {
        return label;
    }
    public void setLabel(String label) {
        this.label = label;
    }

    public String getUnit() {
        return unit;
    }
    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setInsUser(String insUser) {
        this.insUser = insUser;
    }

    public void setInsDate(String insDate) {
        this.insDate = insDate;
    }

    public void setUpdUser(String updUser) {
        this.updUser = updUser;
    }

    public void setUpdDate(String updDate) {
        this.updDate = updDate;
    }

    public void setDisUser(String disUser) {
        this.disUser = disUser;
    }

    public void setDisDate(String disDate) {
        this.disDate = disDate;
    }
}
