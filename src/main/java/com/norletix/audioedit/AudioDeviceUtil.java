/*
 * Reports device facts from the native library: the CPU ABI, the core count, memory in megabytes
 * and the processor bit width. The static block loads the native libraries through
 * AudioEditKit.loadLibrary before any of these native methods can run, and the private constructor
 * prevents instances.
 */
package com.norletix.audioedit;

/**
 * 设备信息工具类
 */
public final class AudioDeviceUtil {
    static {
        AudioEditKit.loadLibrary();
    }

    private AudioDeviceUtil() {

    }

    /**
     * 获取设备的CPU abi
     *
     * @return CPU abi
     */
    public static String abi() {
        return nAbi();
    }

    /**
     * 获取设备的CPU的核心数量
     *
     * @return CPU核心数量
     */
    public static int cpuCoreCount() {
        return nCpuCoreCount();
    }

    /**
     * 获取设备的内存大小
     *
     * @return 内存大小 (M)
     */
    public static int memSizeMB() {
        return nMemSize();
    }

    /**
     * CPU的处理器位数
     *
     * @return 处理器位数
     */
    public static int processorBit() {
        return nProcessorBit();
    }

    private static native String nAbi();

    private static native int nCpuCoreCount();

    private static native int nMemSize();

    private static native int nProcessorBit();
}
