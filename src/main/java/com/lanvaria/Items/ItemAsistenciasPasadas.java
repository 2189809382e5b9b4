/*
 * Holds one entry of strings, set field by field and returned unchanged; it has the same fields as
 * ItemAsistenciasProximas plus stars.
 */
package com.lanvaria.Items;

public class ItemAsistenciasPasadas {
    private String lessonRecordId;
    private String reserveId;
    private String clase;
    private String tipo;
    /**
     * date and hour stay separate strings; nothing joins or parses them, so their format is
     * whatever the setter received.
     */
    private String date;
    private String hour;
    private String instructor;
    private String roomLayout;
    /**
     * stars is a string too, so numeric use, such as averaging, needs parsing first; a null or
     * empty value passes through as is.
     */
    private String stars;

    public void setLessonRecordId(String lessonRecordId) {
        this.lessonRecordId = lessonRecordId;
    }

    public String getReserveId() {
        return reserveId;
    }
    public void setReserveId(String reserveId) {
        this.reserveId = reserveId;
    }

    public String getClase() {
        return clase;
    }
    public void setClase(String clase) {
        this.clase = clase;
    }

    public String getTipo() {
        return tipo;
    }
    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getDate() {
        return date;
    }
    public void setDate(String date) {
        this.date = date;
    }

    public String getHour() {
        return hour;
    }
    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getInstructor() {
        return instructor;
    }
    public void setInstructor(String instructor) {
        this.instructor = instructor;
    }

    public String getRoomLayout() {
        return roomLayout;
    }
    public void setRoomLayout(String roomLayout) {
        this.roomLayout = roomLayout;
    }

    public String getStars() {
        return stars;
    }
    public void setStars(String stars) {
        this.stars = stars;
    }
}
