package com.pellalix.nativeaccess.LocalNotification;
public class DataParcelable implements android.os.Parcelable {
    public java.util.ArrayList<MyData> data;
    public int describeContents() { return 0; }
    public void writeToParcel(android.os.Parcel dest, int flags) { throw new UnsupportedOperationException("skeleton"); }
}
