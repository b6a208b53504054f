/*
 * Named constants for audio container formats, bitrates in bits per second, sample rates in hertz
 * and channel counts; the class has no behavior.
 */
package com.norletix.audioedit;

public final class AudioConst
{
    //细分文件格式
    public static final String FILE_FMT_MP3="mp3";
    /**
     * Format names are lowercase extension-style strings, and aac sits apart under the codec
     * heading.
     */
    public static final String FILE_FMT_M4A="m4a";
    public static final String FILE_FMT_AC3="ac3";
    public static final String FILE_FMT_EAC3="eac3";
    public static final String FILE_FMT_MP2="mp2";
    public static final String FILE_FMT_AMR="amr";
    public static final String FILE_FMT_WAV="wav";
    public static final String FILE_FMT_OGG="ogg";
    public static final String FILE_FMT_FLAC="flac";
    public static final String FILE_FMT_AIFF="aiff";
    public static final String FILE_FMT_WMA="wma";
    public static final String FILE_FMT_APE="ape";
    public static final String FILE_FMT_OPUS="opus";
    public static final String FILE_FMT_ALAC="alac";
    //编码格式

    public static final String FILE_FMT_AAC="aac";
    //比特率
    public static final int BITRATE_32Kbps=32*1000;
    /**
     * Each bitrate is kilobits times 1000, so BITRATE_128Kbps is 128000, and the largest value,
     * 1411000, still fits in an int.
     */
    public static final int BITRATE_64Kbps=64*1000;
    public static final int BITRATE_96Kbps=96*1000;
    public static final int BITRATE_128Kbps=128*1000;
    public static final int BITRATE_192Kbps=192*1000;
    public static final int BITRATE_256Kbps=256*1000;
    public static final int BITRATE_320Kbps=320*1000;
    public static final int BITRATE_384Kbps=384*1000;
    public static final int BITRATE_640Kbps=640*1000;
    public static final int BITRATE_960Kbps=960*1000;
    public static final int BITRATE_1411Kbps=1411*1000;

    //采样率
    public static final int SAMPLE_RATE_8000HZ=8000;
    /**
     * Values are plain samples per second, so SAMPLE_RATE_44100HZ is 44100.
     */
    public static final int SAMPLE_RATE_11025HZ=11025;
    public static final int SAMPLE_RATE_16000HZ=16000;
    public static final int SAMPLE_RATE_22050HZ=22050;
    public static final int SAMPLE_RATE_32000HZ=32000;
    public static final int SAMPLE_RATE_44100HZ=44100;
    public static final int SAMPLE_RATE_48000HZ=48000;
    public static final int SAMPLE_RATE_96000HZ=96000;
    public static final int SAMPLE_RATE_128000HZ=128000;
    public static final int SAMPLE_RATE_176400HZ=176400;
    public static final int SAMPLE_RATE_192000HZ=192000;
    //声道
    public static final int CHANEL_MONO           = 1;
    /**
     * Channel constants give the count directly, 1 for mono and 2 for stereo, the kind of int that
     * AudioComposition.setChannelCount takes.
     */
    public static final int CHANEL_STEREO        = 2;
}
