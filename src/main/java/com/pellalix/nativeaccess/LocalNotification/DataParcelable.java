/*
 * Carries a list of MyData inside an Intent by writing the whole list as one Serializable object,
 * so every element must be serializable and the list is rebuilt as a new copy on the receiving
 * side.
 */
package com.pellalix.nativeaccess.LocalNotification;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/** The list of notifications that starts LocalNotificationServer, under the extra "DataParcelable". */
public class DataParcelable implements Parcelable {
    public ArrayList<MyData> data;

    public DataParcelable(ArrayList<MyData> data) {
        this.data = data;
    }

    @SuppressWarnings("unchecked")
    protected DataParcelable(Parcel in) {
        // Reads back exactly the one object that writeToParcel writes; the cast is unchecked
        // because readSerializable returns a plain Serializable.
        data = (ArrayList<MyData>) in.readSerializable();
    }

    public static final Creator<DataParcelable> CREATOR = new Creator<DataParcelable>() {
        @Override
        public DataParcelable createFromParcel(Parcel in) {
            return new DataParcelable(in);
        }

        @Override
        public DataParcelable[] newArray(int size) {
            return new DataParcelable[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(data);
    }
}
