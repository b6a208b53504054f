/*
 * Process-wide entry point to the native audio engine. getInstance lazily creates one engine
 * handle. Each create method asks the engine for a module by numeric ID and wraps the returned
 * handle in the matching Java class. A map from module handle to wrapper lets remove and destroy
 * tear the modules down. init must store the Application before the first getInstance call,
 * because the constructor reads its context and cache directory.
 */
package com.norletix.audioedit;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;

import java.util.HashMap;

public final class AudioEditKit {
    /**
     * 合成模块ID
     */
    /* package */static final int MODULE_ID_COMPOSITION = 2;
    /**
     * 音频播放器模块ID
     */
    /* package */static final int MODULE_ID_PLAYER = 8;
    /**
     * 音频录制器模块ID
     */
    /* package */static final int MODULE_ID_RECORDER = 7;
    /**
     * 转码器模块ID
     */
    /* package */static final int MODULE_ID_CONVERTER = 6;
    /**
     * 波形图生成器
     */
    /* package */static final int MODULE_ID_WAVE_GENERATOR = 5;
    /**
     * 音频时间线的模块ID
     */
    /* package */static final int MODULE_ID_TIMELINE = 1;
    private static final String TAG = "AudioEditKit";
    public static final String[] LibNames = new String[]{
            "ffaud", "aedit"
    };
    /**
     * Set by init and read only when getInstance first builds the instance.
     */
    private static Application mContext;
    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile AudioEditKit mInstance;
    private long mHandle;
    /**
     * Keyed by native module handle. Only modules with a nonzero handle are entered.
     */
    private final HashMap<Long, Component> mModuleInstanceMap;

    static {
        loadLibrary();
    }

    private AudioEditKit(Context context, String extensionName, String cacheDir) {
        this.mHandle = nCreate(context.getApplicationContext(), extensionName, cacheDir);
        this.mModuleInstanceMap = new HashMap<>();
    }

    private void clearModules() {
        // Each wrapper is destroyed through its proxy. The map is cleared after the loop rather
        // than inside it, because removing entries during iteration would throw
        // ConcurrentModificationException.
        for (Component component : mModuleInstanceMap.values()) {
            if (component != null) component.getComponent().destroy();
        }
        mModuleInstanceMap.clear();
    }

    @SuppressWarnings({"SameParameterValue", "unchecked"})
    private <T> T createModule(int componentID) {
        final long componentHandle = nCreateModule(mHandle, componentID);
        final Component result;
        if (componentID == MODULE_ID_TIMELINE) {
            result = new AudioTimeline(componentHandle);
        } else if (componentID == MODULE_ID_COMPOSITION) {
            result = new AudioComposition(componentHandle);
        } else if (componentID == MODULE_ID_RECORDER) {
            result = new AudioRecorder(componentHandle);
        } else if (componentID == MODULE_ID_PLAYER) {
            result = new AudioPlayer(componentHandle);
        } else if (componentID == MODULE_ID_CONVERTER) {
            result = new AudioConverter(componentHandle);
        } else if (componentID == MODULE_ID_WAVE_GENERATOR) {
            result = new AudioWaveGenerator(componentHandle);
        } else {
            throw new IllegalStateException("unSupport component id: " + componentID);
        }
        // A wrapper around a zero handle is still returned but is not tracked, so clearModules
        // never destroys it.
        if (componentHandle != 0L) mModuleInstanceMap.put(componentHandle, result);
        return (T) result;
    }

    private void destroyModule(Component module) {
        if (module == null) return;
        Component.Proxy proxy = module.getComponent();
        // The handle is read before proxy.destroy, because the wrappers zero their handle there.
        // Read afterwards it would be 0, and both nDestroyModule and the map removal would miss
        // the module.
        long handle = proxy.getHandle();
        proxy.destroy();
        nDestroyModule(mHandle, handle);
        mModuleInstanceMap.remove(handle);
    }

    public static AudioEditKit getInstance() {
        // The unsynchronized check skips the lock once the instance exists. The second check,
        // inside the lock, stops two threads that both saw null from creating two engines.
        if (mInstance == null) {
            synchronized (AudioEditKit.class) {
                if (mInstance == null) {
                    //noinspection DataFlowIssue
                    mInstance = new AudioEditKit(mContext, "AudioEdit",
                            mContext.getCacheDir().getAbsolutePath());
                }
            }
        }
        return mInstance;
    }

    /**
     * 保存应用上下文，在{@code init} 执行之前禁止调用 {@link AudioEditKit}相关的其他API
     *
     * @param context 上下文
     */
    public static void init(Application context) {
        mContext = context;
    }

    /**
     * 加载AudioEditKit对应的so。
     */
    public static boolean loadLibrary() {
        // Libraries load in the order of LibNames. Any Throwable, such as UnsatisfiedLinkError for
        // a missing library, is caught and reported as false, and libraries loaded before the
        // failure stay loaded.
        try {
            for (String libName : LibNames) {
                System.loadLibrary(libName);
            }
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 设置AudioEdit的日志显示等级
     *
     * @param level 日志等级
     */
    public static void setLogLevel(int level) {
        nSetLogLevel(level);
    }

    @NonNull
    public AudioComposition createComposition() {
        return createModule(MODULE_ID_COMPOSITION);
    }

    @NonNull
    public AudioConverter createConverter() {
        return createModule(MODULE_ID_CONVERTER);
    }

    @NonNull
    public AudioPlayer createPlayer() {
        return createModule(MODULE_ID_PLAYER);
    }

    @NonNull
    public AudioRecorder createRecorder() {
        return createModule(MODULE_ID_RECORDER);
    }

    @NonNull
    public AudioTimeline createTimeline() {
        return createModule(MODULE_ID_TIMELINE);
    }

    @NonNull
    public AudioWaveGenerator createWaveGenerator() {
        return createModule(MODULE_ID_WAVE_GENERATOR);
    }

    public void destroy() {
        // Modules are destroyed before the engine handle is released. Zeroing mHandle makes a
        // second call a no-op.
        if (mHandle != 0L) {
            clearModules();
            nDestroy(mHandle);
            mHandle = 0L;
        }
    }

    public void remove(Component module) {
        destroyModule(module);
    }

    private static native long nCreate(Context context, String extensionName, String cacheDir);

    private static native void nDestroy(long handle);

    private static native long nCreateModule(long handle, int componentID);

    private static native void nDestroyModule(long handle, long componentHandle);

    private static native long nGetModule(long handle, int componentID);

    private static native void nSetLogLevel(long logLevel);

}
