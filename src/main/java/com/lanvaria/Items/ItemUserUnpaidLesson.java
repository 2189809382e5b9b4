/*
 * Holds one entry as strings, naming the person, the lesson and its instructor, its date and
 * times, plus insDate, amount and type, all stored as set.
 */
package com.lanvaria.Items;

public class ItemUserUnpaidLesson {
    private String name;
    private String lessonName;
    private String instructor;
    /**
     * dateLesson, startTime and endTime are three separate strings; nothing joins or parses them,
     * so a caller that needs a time span must combine them itself.
     */
    private String dateLesson;
    private String startTime;
    private String endTime;
    private String insDate;
    /**
     * amount is a string, so totals over several entries need parsing first.
     */
    private String amount;
    private String type;

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    public String getLessonName() {
        return lessonName;
    }
    public void setLessonName(String lessonName) {
        this.lessonName = lessonName;
    }

    public String getInstructor() {
        return instructor;
    }
    public void setInstructor(String instructor) {
        this.instructor = instructor;
    }

    public String getDateLesson() {
        return dateLesson;
    }
    public void setDateLesson(String dateLesson) {
        this.dateLesson = dateLesson;
    }

    public String getStartTime() {
        return startTime;
    }
    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }
    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setInsDate(String insDate) {
        this.insDate = insDate;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setType(String type) {
        this.type = type;
    }
}
