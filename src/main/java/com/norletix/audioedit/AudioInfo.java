/*
 * Holds a media stream's duration in microseconds, bitrate, sample rate, channel count and sample
 * format, exposed through getters only. There are no setters, and index starts at -1 and has no
 * getter.
 */
package com.norletix.audioedit;

/**
 * 媒体文件的基本信息
 */
public final class AudioInfo {
    private long durationUs;
    private long bitrate;
    private int sampleRate;
    private int channels;
    private int sampleFmt;
    private int index = -1;

    public long getBitrate() {
        return bitrate;
    }

    public int getChannels() {
        return channels;
    }

    public long getDurationUs() {
        return durationUs;
    }

    public int getSampleFmt() {
        return sampleFmt;
    }

    public int getSampleRate() {
        return sampleRate;
    }
}
