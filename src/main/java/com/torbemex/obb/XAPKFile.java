/*
 * Parcelable record of one expansion file's mode, main flag, version and password, so that a list
 * of them can be stored in and restored from a Bundle. The parcel constructor and writeToParcel
 * use the same field order: mode, isMain, version, password.
 */
package com.torbemex.obb;

import android.os.Parcel;
import android.os.Parcelable;

public class XAPKFile implements Parcelable {
    public int mFileVersion;
    public int mMode;
    public String mIsMain;
    public String mPassword;

    public XAPKFile(int mode, String isMain, int fileVersion, String password)
    {
        mMode = mode;
        mIsMain = isMain;
        mFileVersion = fileVersion;
        mPassword = password;
    }

    /**
     * Reads must follow writeToParcel's order exactly; swapping two reads would shift every later
     * field onto the wrong value.
     */
    public XAPKFile(Parcel parcel){
        mMode = parcel.readInt();
        mIsMain = parcel.readString();
        mFileVersion = parcel.readInt();
        mPassword = parcel.readString();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(mMode);
        dest.writeString(mIsMain);
        dest.writeInt(mFileVersion);
        dest.writeString(mPassword);
    }

    public static final Parcelable.Creator<XAPKFile> CREATOR = new Parcelable.Creator<XAPKFile>() {
        @Override
        public XAPKFile createFromParcel(Parcel source) {
            return new XAPKFile(source);
        }

        @Override
        public XAPKFile[] newArray(int size) {
            return new XAPKFile[size];
        }
    };
}
