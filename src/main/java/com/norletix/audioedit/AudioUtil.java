package com.norletix.audioedit;

public final class AudioUtil {

    static {
        // Loads the native library before any native method of this class can run.
        AudioEditKit.loadLibrary();
    }

    /**
     * 计算编码后的文件大小（MB）
     *
     * @param path          文件路径
     * @param durationUs    总持续时长
     * @param channel       通道数
     * @param sampleRate    采样率
     * @param bitrate       比特率
     * @return              返回文件大小（MB）
     */
    public static float calcEncodeFileSizeMB(String path, long durationUs, int channel, int sampleRate, int bitrate) {
        return nCalcEncodeSize(path, durationUs, channel, sampleRate, bitrate);
    }

    /**
     * 获取指定文件的音频信息
     *
     * @param path 输入文件路径
     * @return 返回音频信息
     */
    public static AudioInfo getAudioInfo(String path) {
        AudioInfo audioInfo = new AudioInfo();
        // The native call fills this object in place. The instance created here is always the one
        // returned.
        nGetAudioInfo(path, audioInfo);
        return audioInfo;
    }

    /**
     * 获取文件格式支持的比特率
     *
     * @param fileFmt
     *          文件格式符
     * @return
     *          返回支持的比特率列表
     */
    public static int[] getFileFmtEncodeSupportBitrates(String fileFmt) {
        return nGetSupportBitrates(fileFmt);
    }

    /**
     * 获取文件格式支持的声道数
     *
     * @param fileFmt
     *          文件格式符
     * @return
     *          返回支持的声道数列表
     */
    public static int[] getFileFmtEncodeSupportChannels(String fileFmt) {
        return nGetSupportChannels(fileFmt);
    }

    /**
     * 获取文件格式支持的采样率
     *
     * @param fileFmt
     *          文件格式符
     * @return
     *          返回支持的采样率列表
     */
    public static int[] getFileFmtEncodeSupportSampleRates(String fileFmt) {
        return nGetSupportSampleRates(fileFmt);
    }


    /**
     * 判断是否支持将音频文件编码到特定文件格式
     *
     * @param fileFmt
     *          文件格式符
     * @return
     *          true：支持， false：不支持
     */
    public static boolean isFileFmtEncodeSupport(String fileFmt) {
        return nIsEncodeSupport(fileFmt);
    }


    /**
     * These native methods are reached only through the public wrappers above.
     */
    private static native float nCalcEncodeSize(String path, long durationUs, int channel, int sampleRate, int bitrate);

    private static native void nGetAudioInfo(String path, AudioInfo info);

    private static native int[] nGetSupportBitrates(String fileFmt);

    private static native int[] nGetSupportChannels(String fileFmt);

    private static native int[] nGetSupportSampleRates(String fileFmt);

    private static native boolean nIsEncodeSupport(String fileFmt);
}
