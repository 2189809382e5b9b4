/*
 * Collects the filters of one lesson query as strings; each setter stores its value as given,
 * except setStartHour, which builds its value from two parts.
 */
package com.lanvaria.Models;

/**
 * Query of a lesson list. Only the date goes on the request URL (FitcoApp.lessonsByEstablishment);
 * the other values are kept as given.
 */
public class ParamsLessons {
    private String date;
    private String startHour;
    private String endHour;
    private String disciplineId;
    private String instructorId;
    private String roomId;

    public String getDate() {
        return date;
    }
    public void setDate(String date) {
        this.date = date;
    }

    /**
     * It uses its own date argument, not the date field, so setDate need not be called first.
     */
    public void setStartHour(String date, String hour) {
        // Kept as "<date> <hour>", e.g. "2024-05-02 07:00:00".
        this.startHour = date + " " + hour;
    }

    /**
     * endHour is stored as passed, without the date prefix that setStartHour adds.
     */
    public void setEndHour(String endHour) {
        this.endHour = endHour;
    }

    public void setDisciplineId(String disciplineId) {
        this.disciplineId = disciplineId;
    }

    public void setInstructorId(String instructorId) {
        this.instructorId = instructorId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }
}
