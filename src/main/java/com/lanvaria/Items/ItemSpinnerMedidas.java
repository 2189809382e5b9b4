/*
 * Holds one measurement entry, a date plus label ids, labels, units and values, all as raw strings
 * with plain accessors.
 */
package com.lanvaria.Items;

public class ItemSpinnerMedidas {
    private String date;
    /**
     * The four list-like fields are single strings; this class does no splitting or matching
     * between them.
     */
    private String labelsIds;
    private String labels;
    private String units;
    private String values;

    public String getDate() {
        return date;
    }
    public void setDate(String date) {
        this.date = date;
    }

    public String getLabelsIds() {
        return labelsIds;
    }
    public void setLabelsIds(String labelsIds) {
        this.labelsIds = labelsIds;
    }

    public String getLabels() {
        return labels;
    }
    public void setLabels(String labels) {
        this.labels = labels;
    }

    public String getUnits() {
        return units;
    }
    public void setUnits(String units) {
        this.units = units;
    }

    public String getValues() {
        return values;
    }
    public void setValues(String values) {
        this.values = values;
    }

}
