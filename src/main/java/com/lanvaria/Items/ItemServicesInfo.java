/*
 * Holds the details of one lesson entry as strings, combining ids that point at a lesson,
 * discipline, instructor and room with text and times, all kept exactly as set.
 */
package com.lanvaria.Items;

public class ItemServicesInfo {
    /**
     * lessonId and lessonRecord are separate values; nothing derives one from the other.
     */
    private String lessonId;
    private String lessonRecord;
    private String name;
    private String description;
    private String disciplineid;
    private String instructorId;
    /**
     * room is a text value beside roomId; the two are set separately and nothing keeps them
     * matching.
     */
    private String room;
    private String roomId;
    /**
     * start and end are plain strings, so ordering or a duration needs parsing; as text "9:00"
     * sorts after "10:00".
     */
    private String start;
    private String end;
    /**
     * ocupancy is a string too, so numeric comparisons must parse it first.
     */
    private String ocupancy;

    public String getLessonId() {
        return lessonId;
    }
    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }

    public void setLessonRecord(String lessonRecord) {
        this.lessonRecord = lessonRecord;
    }

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }

    public String getDisciplineid() {
        return disciplineid;
    }
    public void setDisciplineid(String disciplineid) {
        this.disciplineid = disciplineid;
    }

    public String getInstructorId() {
        return instructorId;
    }
    public void setInstructorId(String instructorId) {
        this.instructorId = instructorId;
    }

    public String getRoom() {
        return room;
    }
    public void setRoom(String room) {
        this.room = room;
    }

    public String getRoomId() {
        return roomId;
    }
    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getStart() {
        return start;
    }
    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }
    public void setEnd(String end) {
        this.end = end;
    }

    public String getOcupancy() {
        return ocupancy;
    }
    public void setOcupancy(String ocupancy) {
        this.ocupancy = ocupancy;
    }
}
