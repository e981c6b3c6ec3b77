package com.pellalix.nativeaccess.LocalNotification;
public class MyData implements java.io.Serializable {
    public String title, body, type, pacageName;
    public long timestamp;
}
