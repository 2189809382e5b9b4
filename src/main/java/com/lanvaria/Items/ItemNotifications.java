/*
 * Holds one notification as strings, identified by notificationUserId, with its content, timing
 * and status set through setters and read back unchanged.
 */
package com.lanvaria.Items;

public class ItemNotifications {
    private String notificationUserId;
    private String title;
    private String text;
    /**
     * date and time are kept apart as given; nothing combines or parses them.
     */
    private String date;
    private String time;
    /**
     * status is free text, so any check on it must compare the exact string the caller set.
     */
    private String status;

    public String getNotificationUserId() {
        return notificationUserId;
    }
    public void setNotificationUserId(String notificationUserId) {
        this.notificationUserId = notificationUserId;
    }

    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }
    public void setText(String text) {
        this.text = text;
    }

    public String getDate() {
        return date;
    }
    public void setDate(String date) {
        this.date = date;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }
}
