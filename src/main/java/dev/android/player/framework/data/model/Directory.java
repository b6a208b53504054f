/*
 * Describes a folder of songs by name, path, song count, update time and a show-time flag, and
 * flattens these fields to and from an Android Parcel.
 */
package dev.android.player.framework.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Directory extends IndexModel implements Parcelable, Serializable
{

    public static final String NAME = "name";

    public String              name;

    public String              path;

    public int                 songCount;

    public long                updateTime;

    /**
     * 当前列表是否显示时间
     */
    public boolean             isShowTime   = true;


    public Directory()
    {
    }


    @Override
    public int describeContents()
    {
        return 0;
    }


    /**
     * Writes the fields in a fixed order that the Parcel constructor must read back in exactly the
     * same order; the boolean is sent as one byte, 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.name);
        dest.writeString(this.path);
        dest.writeInt(this.songCount);
        dest.writeLong(this.updateTime);
        dest.writeByte((byte) (this.isShowTime ? 1 : 0));
    }


    public Directory(Parcel in)
    {
        this.name = in.readString();
        this.path = in.readString();
        this.songCount = in.readInt();
        this.updateTime = in.readLong();
        // Any nonzero byte reads as true, so the 1 written for true comes back as true.
        this.isShowTime = in.readByte() != 0;
    }

    public static final Creator<Directory> CREATOR = new Creator<Directory>()
    {
        @Override
        public Directory createFromParcel(Parcel source)
        {
            return new Directory(source);
        }


        @Override
        public Directory[] newArray(int size)
        {
            return new Directory[size];
        }
    };
}
