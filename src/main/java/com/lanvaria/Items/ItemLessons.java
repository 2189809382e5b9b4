/*
 * Holds one scheduled lesson as strings plus a list of instructor ids, filled through setters and
 * read back through getters with no conversion.
 */
package com.lanvaria.Items;

import java.util.ArrayList;

public class ItemLessons {
    /**
     * id and lessonId are separate values; neither setter derives or checks one against the other.
     */
    private String id;
    private String lessonId;
    /**
     * The discipline and the room each keep an id next to a name or type string; the two are set
     * separately and nothing keeps them in step.
     */
    private String disciplineId;
    private String disciplineName;
    private String idRoom;
    private String roomType;
    /**
     * The setter stores the caller's list itself and the getter returns that same list, so adding
     * to it elsewhere changes this lesson too; it stays null until set.
     */
    private ArrayList<String> instructorIds;
    /**
     * instructors is one string next to the id list; nothing here keeps its contents in step with
     * instructorIds.
     */
    private String instructors;
    private String date;
    private String hourStart;
    private String hourFinish;
    /**
     * reserves and occupancy are strings, so comparing them needs parsing first: as text, "9"
     * sorts after "12".
     */
    private String reserves;
    private String occupancy;

    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }

    public String getLessonId() {
        return lessonId;
    }
    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }

    public String getDisciplineId() {
        return disciplineId;
    }
    public void setDisciplineId(String disciplineId) {
        this.disciplineId = disciplineId;
    }

    public String getDisciplineName() {
        return disciplineName;
    }
    public void setDisciplineName(String disciplineName) {
        this.disciplineName = disciplineName;
    }

    public String getIdRoom() {
        return idRoom;
    }
    public void setIdRoom(String idRoom) {
        this.idRoom = idRoom;
    }

    public String getRoomType() {
        return roomType;
    }
    public void setRoomType(String roomType) {
        this.roomType = roomType;
    }

    public ArrayList<String> getInstructorIds() {
        return instructorIds;
    }
    public void setInstructorIds(ArrayList<String> instructorIds) {
        this.instructorIds = instructorIds;
    }

    public String getInstructors() {
        return instructors;
    }
    public void setInstructors(String instructors) {
        this.instructors = instructors;
    }

    public String getDate() {
        return date;
    }
    public void setDate(String date) {
        this.date = date;
    }

    public String getHourStart() {
        return hourStart;
    }
    public void setHourStart(String hourStart) {
        this.hourStart = hourStart;
    }

    public String getHourFinish() {
        return hourFinish;
    }
    public void setHourFinish(String hourFinish) {
        this.hourFinish = hourFinish;
    }

    public String getReserves() {
        return reserves;
    }
    public void setReserves(String reserves) {
        this.reserves = reserves;
    }

    public String getOccupancy() {
        return occupancy;
    }
    public void setOccupancy(String occupancy) {
        this.occupancy = occupancy;
    }
}
