/*
 * Describes an available update by its version name, description and size, all as strings. It is
 * parcelable so it can be put into an Intent or Bundle.
 */
package com.meizu.update;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An available update of the app, as the update service describes it.
 */
public class UpdateInfo implements Parcelable {
    public final String versionName;
    public final String versionDesc;
    public final String size;

    public UpdateInfo(String versionName, String versionDesc, String size) {
        this.versionName = versionName;
        this.versionDesc = versionDesc;
        this.size = size;
    }

    /**
     * Reads the three strings in the same order that writeToParcel writes them; changing the order
     * on one side alone would swap fields.
     */
    private UpdateInfo(Parcel in) {
        this(in.readString(), in.readString(), in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(versionName);
        dest.writeString(versionDesc);
        dest.writeString(size);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Android needs this static CREATOR field to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<UpdateInfo> CREATOR = new Creator<UpdateInfo>() {
        @Override
        public UpdateInfo createFromParcel(Parcel in) {
            return new UpdateInfo(in);
        }

        @Override
        public UpdateInfo[] newArray(int size) {
            return new UpdateInfo[size];
        }
    };
}
