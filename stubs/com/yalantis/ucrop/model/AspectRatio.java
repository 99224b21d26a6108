/*
 * Small stand-in written for this project: the real uCrop library is not served by the package
 * registries. Written from what the app's callers need, not copied from the real library.
 * A named crop ratio, passed to UCropActivity in an ArrayList extra.
 */
package com.yalantis.ucrop.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AspectRatio implements Parcelable {
    private final String title;
    private final float x;
    private final float y;

    public AspectRatio(String title, float x, float y) {
        this.title = title;
        this.x = x;
        this.y = y;
    }

    public String getAspectRatioTitle() {
        return title;
    }

    public float getAspectRatioX() {
        return x;
    }

    public float getAspectRatioY() {
        return y;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(title);
        out.writeFloat(x);
        out.writeFloat(y);
    }

    public static final Creator<AspectRatio> CREATOR = new Creator<AspectRatio>() {
        @Override
        public AspectRatio createFromParcel(Parcel in) {
            return new AspectRatio(in.readString(), in.readFloat(), in.readFloat());
        }

        @Override
        public AspectRatio[] newArray(int size) {
            return new AspectRatio[size];
        }
    };
}
