package com.pellalix.nativeaccess.LocalNotification;

import java.io.Serializable;

/**
 * One local notification: its text, the package whose launcher it opens, when it shows
 * (milliseconds since the epoch) and how it repeats ("once", "everyDay", "everyWeek", "test").
 */
public class MyData implements Serializable {
    private static final long serialVersionUID = 1L;

    public String title;
    public String body;
    public String type;
    public String pacageName;
    public long timestamp;
}
