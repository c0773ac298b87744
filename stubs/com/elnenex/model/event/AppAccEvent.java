/*
 * Stand-in for the host app's speed event, handed to its ad screen in a Bundle.
 */
package com.elnenex.model.event;

import android.os.Parcel;
import android.os.Parcelable;

public class AppAccEvent implements Parcelable {
    public final String pkgName;
    public final String appName;
    public final int orientation;
    public final int speed;
    public final int status;
    public final int times;

    public AppAccEvent(String pkgName, String appName, int orientation, int speed, int status, int times) {
        this.pkgName = pkgName;
        this.appName = appName;
        this.orientation = orientation;
        this.speed = speed;
        this.status = status;
        this.times = times;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pkgName);
        dest.writeString(appName);
        dest.writeInt(orientation);
        dest.writeInt(speed);
        dest.writeInt(status);
        dest.writeInt(times);
    }

    public static final Creator<AppAccEvent> CREATOR = new Creator<AppAccEvent>() {
        @Override
        public AppAccEvent createFromParcel(Parcel in) {
            return new AppAccEvent(in.readString(), in.readString(), in.readInt(), in.readInt(), in.readInt(), in.readInt());
        }

        @Override
        public AppAccEvent[] newArray(int size) {
            return new AppAccEvent[size];
        }
    };
}
