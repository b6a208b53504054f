/*
 * Wraps a native transcoding module addressed by a long handle. The setters and start, cancel,
 * inActive and reActive pass that handle and their arguments to static native methods. Progress
 * reports come back as numbered messages in handleMsg, which posts them to the main thread for the
 * registered OnConvertListener. ModuleProxy holds the converter weakly so that AudioEditKit can
 * read its handle and destroy it. destroy zeroes the handle, so its release steps run only once.
 */
package com.norletix.audioedit;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

/**
 * 音频转码器
 */
public class AudioConverter extends MsgCallback implements Component {
    /**
     * Proxy returned to AudioEditKit by getComponent. It is created in the constructor and never
     * replaced.
     */
    private final Component.Proxy mModuleProxy;
    /**
     * Bound to the main looper, so every listener callback runs on the main thread, whichever
     * thread delivers the message.
     */
    private final Handler mMainHandler;
    /**
     * Native module handle. It is 0 after destroy, and ModuleProxy.getHandle then reports 0 as
     * well.
     */
    private long mHandle;
    @Nullable
    private OnConvertListener mListener;

    /**
     * Built by AudioEditKit.createModule with the handle from nCreateModule. handleMsg relies on
     * mMainHandler, so both final fields are assigned before nSetProxy registers MsgCallback's
     * proxy with the native module.
     */
    public AudioConverter(long handle) {
        super();
        this.mHandle = handle;
        mModuleProxy = new ModuleProxy(this);
        mMainHandler = new Handler(Looper.getMainLooper());
        nSetProxy(mHandle, getProxy());
    }

    @Override
    public void handleMsg(int what, Object obj) {
        // Each branch copies mListener into a local before posting. The queued runnable then calls
        // the listener that was set when the message arrived, even if setConvertListener or
        // destroy clears the field first. Messages with any other code are ignored.
        if (what == 2001) {//开始转码
            OnConvertListener listener = mListener;
            if (listener != null) mMainHandler.post(() -> AudioConverter.this.notifyStart(listener));
        } else if (what == 2005) {//转码进度
            OnConvertListener listener = mListener;
            if (listener != null) {
                // The payload is a float array whose first element is the progress. The lambda
                // reads proc[0] when it runs on the main thread, not when it is posted.
                float[] proc = (float[]) obj;
                mMainHandler.post(() -> AudioConverter.this.notifyProgress(listener, proc[0]));
            }
        } else if (what == 2002) {//转码完成
            OnConvertListener listener = mListener;
            if (listener != null) mMainHandler.post(() -> AudioConverter.this.notifyFinish(listener));
        } else if (what == 2003) {//转码取消
            OnConvertListener listener = mListener;
            if (listener != null) mMainHandler.post(() -> AudioConverter.this.notifyCancel(listener));
        } else if (what == 1000) {//出错
            OnConvertListener listener = mListener;
            if (listener != null) {
                // The error payload arrives as an AudioErr and is passed to onError unchanged.
                AudioErr err = (AudioErr) obj;
                mMainHandler.post(() -> listener.onError(AudioConverter.this, err));
            }
        }
    }

    /**
     * 转码开始通知
     *
     * @param listener 转码进度监听
     */
    private void notifyStart(OnConvertListener listener) {
        listener.onStart(this);
    }

    /**
     * 转码进度通知
     *
     * @param listener 转码进度监听
     * @param progress 转码进度值
     */
    private void notifyProgress(OnConvertListener listener, float progress) {
        listener.onProgress(this, progress);
    }

    /**
     * 转码完成通知
     *
     * @param listener 转码进度监听
     */
    private void notifyFinish(OnConvertListener listener) {
        listener.onFinish(this);
    }

    /**
     * 转码取消通知
     *
     * @param listener 转码进度监听
     */
    private void notifyCancel(OnConvertListener listener) {
        listener.onCancel(this);
    }

    @SuppressWarnings("unused")
    private static native void nSetProxy(long handle, Object proxy);

    @Override
    public Component.Proxy getComponent() {
        return this.mModuleProxy;
    }

    /**
     * 设置是否反转
     *
     * @param reverse 是否反转
     */
    public void setReverse(boolean reverse) {
        nSetReverse(mHandle, reverse);
    }

    /**
     * 裁剪指定的区间作为转码的内容
     *
     * @param start 裁剪起始时间
     * @param end   裁剪结束时间
     */
    public void setDurationClip(long start, long end) {
        // start and end are widened from long to the double parameters of nSetClip, so 1500000
        // becomes 1500000.0.
        nSetClip(mHandle, start, end);
    }

    /**
     * 设置源音频文件路径
     *
     * @param srcPath 源音频文件路径
     */
    public void setSrcPath(String srcPath) {
        nSetSrcPath(mHandle, srcPath);
    }

    /**
     * 设置处理后的音频文件保存路径
     *
     * @param dstPath 文件保存路径
     */
    public void setSavePath(String dstPath) {
        nSetDstPath(mHandle, dstPath);
    }

    /**
     * 设置采样率
     *
     * @param rate 采样率
     */
    public void setSampleRate(int rate) {
        nSetSampleRate(mHandle, rate);
    }

    /**
     * 设置输出音频文件的码率
     *
     * @param rate 音频文件的码率
     */
    public void setBitrate(int rate) {
        nSetBitrate(mHandle, rate);
    }

    /**
     * 设置声道数
     *
     * @param count 声道数
     */
    public void setChannelCount(int count) {
        nSetChannel(mHandle, count);
    }

    /**
     * 设置转码监听
     *
     * @param listener 监听器
     */
    public void setConvertListener(OnConvertListener listener) {
        // handleMsg reads this field on whichever thread delivers messages. Setting null stops new
        // posts, but runnables already queued still reach the previous listener.
        this.mListener = listener;
    }

    /**
     * 开始转码任务
     */
    public void start() {
        nTranscode(mHandle);
    }

    /**
     * 取消正在执行的转码任务
     */
    public void cancel() {
        nCancel(mHandle);
    }

    public void inActive() {
        nInActive(mHandle);
    }

    public void reActive() {
        nReActive(mHandle);
    }

    /**
     * 释放使用的相关资源
     */
    public void destroy() {
        // Zeroing mHandle first makes repeated calls no-ops and makes ModuleProxy.getHandle return
        // 0. That is why AudioEditKit.destroyModule reads the handle before calling destroy. The
        // listener is cleared so that later messages post nothing.
        if (mHandle != 0L) {
            mHandle = 0L;
            releaseProxy();
            mListener = null;
        }
    }

    public interface OnConvertListener {
        /**
         * 通知转码任务开始
         *
         * @param convertor 转码器
         */
        void onStart(AudioConverter convertor);

        /**
         * 转码进度回调
         *
         * @param convertor 转码器
         * @param progress  转码进度
         */
        void onProgress(AudioConverter convertor, float progress);

        /**
         * 转码完成通知
         *
         * @param convertor 转码器
         */
        void onFinish(AudioConverter convertor);

        /**
         * 取消任务通知
         *
         * @param convertor 转码器
         */
        void onCancel(AudioConverter convertor);

        /**
         * 转码失败回调
         *
         * @param convertor 转码器
         * @param err       错误对象
         */
        void onError(AudioConverter convertor, AudioErr err);
    }

    /**
     * Holds the converter weakly, so the proxy kept by AudioEditKit does not keep it reachable.
     * Once the converter is collected, destroy only clears the reference and getHandle returns 0.
     */
    public static class ModuleProxy extends Component.Proxy {
        @NonNull
        private final WeakReference<AudioConverter> weakHost;

        public ModuleProxy(AudioConverter host) {
            this.weakHost = new WeakReference<>(host);
        }

        @Override
        public void destroy() {
            final AudioConverter host = weakHost.get();
            if (host != null) host.destroy();
            weakHost.clear();
        }

        @Override
        public long getHandle() {
            final AudioConverter host = weakHost.get();
            return host != null ? host.mHandle : 0L;
        }
    }

    private static native void nSetClip(long handle, double startTime, double endTime);

    private static native void nSetReverse(long handle, boolean reverse);

    private static native void nSetSrcPath(long handle, String srcPath);

    private static native void nSetDstPath(long handle, String dstPath);

    private static native void nSetSampleRate(long handle, int sampleRate);

    private static native void nSetBitrate(long handle, int bitrate);

    private static native void nTranscode(long handle);

    private static native void nCancel(long handle);

    private static native void nSetChannel(long handle, int channels);

    private static native void nInActive(long handle);

    private static native void nReActive(long handle);
}
