/*
 * Wraps a single Object so it can travel in a Parcel. writeToParcel stores it with writeValue, and
 * CREATOR rebuilds it with readValue using this class's class loader. The wrapped value must be a
 * type that Parcel.writeValue supports, or writing fails at runtime.
 */
package com.welnetro.androidbaike.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AppParcelable implements Parcelable {
    private Object info;

    public AppParcelable(Parcel source) {
        info = source.readValue(AppParcelable.class.getClassLoader());
    }

    public AppParcelable(Object info) {
        this.info = info;
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AppParcelable> CREATOR = new Parcelable.Creator<AppParcelable>() {
        public AppParcelable createFromParcel(Parcel source) {
            return new AppParcelable(source);
        }

        public AppParcelable[] newArray(int size) {
            return new AppParcelable[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(info);
    }

    public Object getInfo() {
        return info;
    }
}
