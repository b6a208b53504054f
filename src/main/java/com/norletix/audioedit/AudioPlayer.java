/*
 * Wraps a native audio player module addressed by a long handle. The prepare, play, pause, seek,
 * range, fade and volume calls pass that handle to static native methods. Numbered messages
 * arriving in handleMsg update the shared progress cell and post state, time, completion and error
 * callbacks to the main thread. ModuleProxy lets AudioEditKit read the handle and destroy the
 * player, and destroy zeroes the handle and drops all four listeners.
 */
package com.norletix.audioedit;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

public final class AudioPlayer extends MsgCallback implements Component {
    /**
     * handleMsg only ever reports STATE_PREPARED, STATE_PLAYED and STATE_PAUSED, so STATE_NONE
     * never reaches OnStateListener.
     */
    public static final int STATE_NONE = 0;//未开始
    public static final int STATE_PREPARED = 1;
    public static final int STATE_PLAYED = 2;
    public static final int STATE_PAUSED = 3;//暂停
    private static final String TAG = "AudioPlayer";
    private final Component.Proxy mModuleProxy;
    private final Handler mMainHandler;
    /**
     * Single-element cell holding the latest position in microseconds. Messages 2007 and 2005
     * write it on the delivering thread, and notifyCurrentTime reads it on the main thread when
     * its runnable runs.
     */
    private final long[] mProgressRef = {0L};
    /**
     * Package-private. It is 0 after destroy, so ModuleProxy.getHandle then returns 0.
     */
    long mHandle;
    @Nullable
    private OnStateListener mStateListener;
    @Nullable
    private OnCurrentTimeListener mCurrentListener;
    @Nullable
    private OnPlayCompleteListener mCompleteListener;
    @Nullable
    private OnErrorListener mErrorListener;

    /**
     * The fields that handleMsg uses are set before nSetProxy registers MsgCallback's proxy with
     * the native module.
     */
    public AudioPlayer(long handle) {
        super();
        this.mHandle = handle;
        mModuleProxy = new ModuleProxy(this);
        mMainHandler = new Handler(Looper.getMainLooper());
        nSetProxy(mHandle, getProxy());
    }

    @Override
    public void handleMsg(int what, Object obj) {
        // Each branch copies its listener field into a local before posting, so callbacks already
        // queued still run after a setter or destroy clears that field. Messages with any other
        // code are ignored.
        if (what == 3001) {//准备完成
            OnStateListener listener = mStateListener;
            if (listener != null)
                mMainHandler.post(() -> AudioPlayer.this.notifyPrepared(listener));
        } else if (what == 2007) {//当前进度
            // Message 2007 only records the position and posts nothing.
            double[] proc = (double[]) obj;
            // The cast to long truncates toward zero, so 1234567.9 becomes 1234567.
            mProgressRef[0] = (long) proc[0];
        } else if (what == 2005) {//播放进度
            double[] proc = (double[]) obj;
            // The position is stored before posting, and onCurrent reads the cell only when the
            // runnable runs. If a newer 2005 or 2007 arrives first, the listener sees the newer
            // value: 1000000 and then 1020000 queued back to back can both report 1020000.
            mProgressRef[0] = (long) proc[0];
            OnCurrentTimeListener listener = mCurrentListener;
            if (listener != null)
                mMainHandler.post(() -> AudioPlayer.this.notifyCurrentTime(listener));
        } else if (what == 2002) {//播放完成
            OnPlayCompleteListener listener = mCompleteListener;
            if (listener != null)
                mMainHandler.post(() -> AudioPlayer.this.notifyPlayCompleted(listener));
        } else if (what == 1000) {//出错
            OnErrorListener listener = mErrorListener;
            if (listener != null) {
                AudioErr err = (AudioErr) obj;
                mMainHandler.post(() -> listener.onError(AudioPlayer.this, err));
            }
        } else if (what == 3003) {//播放
            OnStateListener listener = mStateListener;
            if (listener != null)
                mMainHandler.post(() -> AudioPlayer.this.notifyPlayed(listener));
        } else if (what == 3004) {//暂停
            OnStateListener listener = mStateListener;
            if (listener != null)
                mMainHandler.post(() -> AudioPlayer.this.notifyPaused(listener));
        }
    }

    private void notifyPrepared(OnStateListener listener) {
        listener.onState(this, STATE_PREPARED);
    }

    private void notifyCurrentTime(OnCurrentTimeListener listener) {
        listener.onCurrent(this, mProgressRef[0]);
    }

    private void notifyPlayCompleted(OnPlayCompleteListener listener) {
        listener.onPlayCompleted(this);
    }

    private void notifyPlayed(OnStateListener listener) {
        listener.onState(this, STATE_PLAYED);
    }

    private void notifyPaused(OnStateListener listener) {
        listener.onState(this, STATE_PAUSED);
    }

    @SuppressWarnings("unused")
    private static native void nSetProxy(long handle, Object proxy);

    @Override
    public Component.Proxy getComponent() {
        return mModuleProxy;
    }

    /**
     * 准备播放器
     */
    public void prepare() {
        // Same as prepare(0L), with a starting position of 0 microseconds.
        prepare(0L);
    }

    public void inActive() {
        nInActive(mHandle);
    }

    public void reActive() {
        nReActive(mHandle);
    }

    /**
     * 准备播放器，并设置播放时间进度
     *
     * @param timeUs 当前播放进度，单位 : 微秒。
     */
    public void prepare(long timeUs) {
        nPrepare(mHandle, timeUs);
    }

    /**
     * 开始播放
     */
    public void play() {
        nPlay(mHandle);
    }

    /**
     * 暂停播放
     */
    public void pause() {
        nPause(mHandle);
    }

    /**
     * 调整播放进度到指定的位置
     *
     * @param timeUs 指定的播放进度，单位 : 微秒。
     */
    public void seekTo(long timeUs) {
        nSeekTo(mHandle, timeUs);
    }

    /**
     * 调节音量大小
     *
     * @param volume 音量
     */
    public void setVolume(float volume) {
        nSetVolume(mHandle, volume);
    }

    /**
     * 设置播放的路径
     *
     * @param path 播放的路径
     */
    public void setPath(String path) {
        nSetPath(mHandle, path);
    }

    /**
     * 设置播放器的状态监听
     *
     * @param listener 监听器
     */
    public void setStateListener(OnStateListener listener) {
        // This and the other listener setters affect only messages that arrive afterwards. Passing
        // null stops new posts, but callbacks already queued still run.
        this.mStateListener = listener;
    }

    /**
     * 设置错误监听器
     */
    public void setErrorListener(OnErrorListener l) {
        mErrorListener = l;
    }

    /**
     * 设置播放器的当前时间监听器
     *
     * @param listener 监听器
     */
    public void setCurrentTimeListener(OnCurrentTimeListener listener) {
        this.mCurrentListener = listener;
    }

    /**
     * 设置播放完成监听器
     *
     * @param listener 监听器
     */
    public void setPlayCompleteListener(OnPlayCompleteListener listener) {
        this.mCompleteListener = listener;
    }

    public void sync() {
        nSync(mHandle);
    }

    /**
     * 设置音频的播放范围
     *
     * @param start 起始时间，单位：微秒
     * @param end   结束时间，单位：微秒
     */
    public void setPlayRangeUs(long start, long end) {
        nSetPlayRange(mHandle, start, end);
    }

    /**
     * 获取音频播放时长
     *
     * @return 音频播放时长
     */
    public long getDurationUs() {
        return nGetDuration(mHandle);
    }

    /**
     * 获取是否正在播放
     *
     * @return 是否正在播放
     */
    public boolean isPlaying() {
        return nIsPlaying(mHandle);
    }

    /**
     * 获取是否正在跳转
     *
     * @return 是否正在跳转
     */
    public boolean isSeeking() {
        return nIsSeeking(mHandle);
    }

    public void setFadeInDurationUs(long fadeInDuration) {
        nSetFadeInDuration(mHandle, fadeInDuration);
    }

    public void setFadeOutDurationUs(long fadeOutDuration) {
        nSetFadeOutDuration(mHandle, fadeOutDuration);
    }

    /**
     * 释放使用的相关资源
     */
    public void destroy() {
        // Zeroing mHandle first makes repeated calls no-ops, and it is why
        // AudioEditKit.destroyModule reads the handle before this runs. All four listeners are
        // dropped so that later messages post nothing.
        if (mHandle != 0L) {
            mHandle = 0L;
            releaseProxy();
            mStateListener = null;
            mCurrentListener = null;
            mCompleteListener = null;
            mErrorListener = null;
        }
    }

    public interface OnStateListener {
        /**
         * 播放器的状态回调
         *
         * @param state 播放器状态。取值见 {@link AudioPlayer#STATE_NONE}
         * @param guard 播放器
         */
        void onState(AudioPlayer guard, int state);

    }

    public interface OnCurrentTimeListener {
        /**
         * 播放过程中的当前播放时间回调
         *
         * @param guard  播放器
         * @param timeUs 当前播放时间。单位：微秒
         */
        void onCurrent(AudioPlayer guard, long timeUs);
    }

    public interface OnPlayCompleteListener {
        /**
         * 播放完成回调
         *
         * @param guard 播放器
         */
        void onPlayCompleted(AudioPlayer guard);
    }

    public interface OnErrorListener {

        /**
         * 音频处理过程中出错
         *
         * @param err 错误信息
         */
        void onError(AudioPlayer guard, AudioErr err);
    }

    /**
     * Holds the player weakly, so the proxy kept by AudioEditKit does not keep it reachable. Once
     * the player is collected, destroy only clears the reference and getHandle returns 0.
     */
    public static class ModuleProxy extends Component.Proxy {
        @NonNull
        private final WeakReference<AudioPlayer> weakHost;

        public ModuleProxy(AudioPlayer host) {
            this.weakHost = new WeakReference<>(host);
        }

        @Override
        public void destroy() {
            final AudioPlayer host = weakHost.get();
            if (host != null) host.destroy();
            weakHost.clear();
        }

        @Override
        public long getHandle() {
            final AudioPlayer host = weakHost.get();
            return host != null ? host.mHandle : 0L;
        }
    }


    private static native void nPrepare(long handle, long currentTime);

    private static native void nPlay(long handle);

    private static native void nPause(long handle);

    private static native void nSeekTo(long handle, long duration);

    private static native void nSetVolume(long handle, float volume);

    private static native void nSetPlayRange(long handle, long startUs, long endUs);

    private static native long nGetDuration(long handle);

    private static native void nSetPath(long handle, String path);

    private static native boolean nIsPlaying(long handle);

    private static native boolean nIsSeeking(long handle);

    private static native void nSync(long handle);

    private static native void nSetFadeInDuration(long handle, long duration);

    private static native void nSetFadeOutDuration(long handle, long duration);

    private static native void nInActive(long handle);

    private static native void nReActive(long handle);
}
