package com.briveno.aquaconnect.activities.notification;

import java.util.Date;

/**
 * One status message of the notification history, stamped with the time it was made.
 */
public class NotificationMessage {
    private String title;
    private String message;
    private Date timestamp = new Date();

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
