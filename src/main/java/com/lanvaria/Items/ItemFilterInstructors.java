/*
 * Holds an instructor id and name for one filter entry as plain strings, using instructor-prefixed
 * field names instead of the id and name used by the other filter items.
 */
package com.lanvaria.Items;

public class ItemFilterInstructors {
    private String instructorId;
    private String instructorName;

    public String getInstructorId() {
        return instructorId;
    }
    public void setInstructorId(String instructorId) {
        this.instructorId = instructorId;
    }

    public String getInstructorName() {
        return instructorName;
    }
    public void setInstructorName(String instructorName) {
        this.instructorName = instructorName;
    }
}
