/*
 * Describes one audio file and its place in a merge: file metadata, selection state, fade and
 * overlap settings, and the trim segments that decide how much of it plays. Equality and hashing
 * go by path only, so two Songs for the same file match even when their instanceId, trims or
 * timeline position differ. Every field except selectedNumber is parceled in a fixed order, which
 * the Parcel constructor reads back and newInstance uses for copies.
 */
package dev.android.player.framework.data.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class Song extends IndexModel implements Parcelable, Serializable
{

    /**
     * Seeded from the clock in ms when the class loads and shared by all Songs; each
     * generateInstanceId call takes the next value atomically, so ids stay unique within the
     * process.
     */
    private static final AtomicLong INSTANCE_IDS = new AtomicLong(System.currentTimeMillis());

    public long                id;

    public String              path         = "";

    public String              title;

    public String              albumName;

    public String              artistName;

    public String              mimeType;

    public String              genre;

    /**
     * 时长，毫秒
     */
    public int                 duration;

    public long                size;

    public long                dateAdded;

    public boolean             isSelected;

    /**
     * 合并列表中的实例 id，同一首歌可以出现多次
     */
    public long                instanceId;

    public long                playTimeInTotal;

    public long                seekPosition;

    public int                 indexInList;

    public float               fadeIn;

    public float               fadeOut;

    public float               overlap;

    public boolean             hasOverlap;

    /**
     * Starts as an empty list because the Parcel constructor appends to it, and field initializers
     * run before the constructor body.
     */
    public List<TrimSegment>   trimSegments = new ArrayList<>();

    /**
     * 各列表（按来源）中显示的选中序号
     */
    public final Map<String, Integer> selectedNumber = new HashMap<>();


    public Song()
    {
    }


    public boolean exists()
    {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }


    public boolean isAvailable()
    {
        return exists();
    }


    /**
     * 剪切后的时长（毫秒）：有剪切段时为各段之和，否则为整首时长
     */
    public long getActualDuration()
    {
        // Null and empty lists both mean untrimmed. For example, segments 1000–3000 and 5000–6000
        // give 2000 + 1000 = 3000 ms, whatever duration holds.
        if (trimSegments == null || trimSegments.isEmpty())
        {
            return duration;
        }
        long total = 0;
        for (TrimSegment segment : trimSegments)
        {
            total += segment.endTime - segment.startTime;
        }
        return total;
    }


    public long getTotalDuration()
    {
        return getActualDuration();
    }


    /**
     * 合并预览：总时间轴走到 position（毫秒）时，这首歌是否该开始播放。
     * 歌曲覆盖 [playTimeInTotal, playTimeInTotal + 剪切后时长)，且上次定位没有越过它的结尾。
     */
    public boolean isNeedPlay(long position, long lastSeekPosition)
    {
        // Example: playTimeInTotal 10000 with 3000 ms after trims gives an end of 13000; position
        // 12000 plays if lastSeekPosition is below 13000, while position 13000 does not, because
        // the end is exclusive.
        long end = playTimeInTotal + getActualDuration();
        return position >= playTimeInTotal && position < end && lastSeekPosition < end;
    }


    /**
     * newInstance carries the old instanceId over, so a copy shares its source's id until this is
     * called on it.
     */
    public void generateInstanceId()
    {
        instanceId = INSTANCE_IDS.incrementAndGet();
    }


    public Song newInstance()
    {
        // Writes every parceled field, rewinds to position 0 so the constructor reads from the
        // start, and recycles the parcel even if reading throws; the copy gets new TrimSegment
        // objects but an empty selectedNumber map.
        Parcel parcel = Parcel.obtain();
        try
        {
            writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return new Song(parcel);
        }
        finally
        {
            parcel.recycle();
        }
    }


    @Override
    public boolean equals(Object o)
    {
        // Only path counts, so two entries for the same file with different instanceId are equal,
        // and list lookups such as indexOf find the first entry with that path.
        if (this == o) return true;
        if (!(o instanceof Song)) return false;
        return TextUtils.equals(path, ((Song) o).path);
    }


    @Override
    public int hashCode()
    {
        return path == null ? 0 : path.hashCode();
    }


    @Override
    public int describeContents()
    {
        return 0;
    }


    /**
     * Field order here must match the Parcel constructor below.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeLong(this.id);
        dest.writeString(this.path);
        dest.writeString(this.title);
        dest.writeString(this.albumName);
        dest.writeString(this.artistName);
        dest.writeString(this.mimeType);
        dest.writeString(this.genre);
        dest.writeInt(this.duration);
        dest.writeLong(this.size);
        dest.writeLong(this.dateAdded);
        dest.writeByte((byte) (this.isSelected ? 1 : 0));
        dest.writeLong(this.instanceId);
        dest.writeLong(this.playTimeInTotal);
        dest.writeLong(this.seekPosition);
        dest.writeInt(this.indexInList);
        dest.writeFloat(this.fadeIn);
        dest.writeFloat(this.fadeOut);
        dest.writeFloat(this.overlap);
        dest.writeByte((byte) (this.hasOverlap ? 1 : 0));
        // Writes the segment count first, 0 for a null list, so the reader knows how many
        // start/end pairs follow; a null list therefore comes back empty.
        int count = trimSegments == null ? 0 : trimSegments.size();
        dest.writeInt(count);
        for (int i = 0; i < count; i++)
        {
            dest.writeLong(trimSegments.get(i).startTime);
            dest.writeLong(trimSegments.get(i).endTime);
        }
    }


    public Song(Parcel in)
    {
        this.id = in.readLong();
        this.path = in.readString();
        this.title = in.readString();
        this.albumName = in.readString();
        this.artistName = in.readString();
        this.mimeType = in.readString();
        this.genre = in.readString();
        this.duration = in.readInt();
        this.size = in.readLong();
        this.dateAdded = in.readLong();
        this.isSelected = in.readByte() != 0;
        this.instanceId = in.readLong();
        this.playTimeInTotal = in.readLong();
        this.seekPosition = in.readLong();
        this.indexInList = in.readInt();
        this.fadeIn = in.readFloat();
        this.fadeOut = in.readFloat();
        this.overlap = in.readFloat();
        this.hasOverlap = in.readByte() != 0;
        int count = in.readInt();
        for (int i = 0; i < count; i++)
        {
            // Java evaluates arguments left to right, so the first long read becomes the start and
            // the second the end, matching the write order.
            this.trimSegments.add(new TrimSegment(in.readLong(), in.readLong()));
        }
    }

    public static final Creator<Song> CREATOR = new Creator<Song>()
    {
        @Override
        public Song createFromParcel(Parcel source)
        {
            return new Song(source);
        }


        @Override
        public Song[] newArray(int size)
        {
            return new Song[size];
        }
    };

    /**
     * 剪切段，毫秒
     */
    public static class TrimSegment implements Serializable
    {
        public long startTime;

        public long endTime;


        public TrimSegment(long startTime, long endTime)
        {
            this.startTime = startTime;
            this.endTime = endTime;
        }
    }
}
