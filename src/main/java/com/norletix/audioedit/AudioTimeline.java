/*
 * Controls a native audio timeline that holds tracks and plays them back. Properties are read and
 * written through the KeyValue accessors, and transport calls go through static natives using
 * mNativeHandle.value. Native events reach the timeline through MsgProxy.handleMsg, then
 * handleNativeMsg, which posts the matching emit method or listener call to the main thread.
 * Tracks returned by addTrack and getTrack are given the timeline's own handle holder. destroy
 * zeroes the handle, releases the message proxy and drops all listeners.
 */
package com.norletix.audioedit;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

public final class AudioTimeline extends KeyValue implements Component {
    /**
     * handleNativeMsg never emits this value; the only states it reports are 1 to 5.
     */
    public static final int STATE_NONE = 0;

    /**
     * 已进入准备就绪的状态
     */
    public static final int STATE_PREPARED = 1;
    /**
     * 进入播放状态
     */
    public static final int STATE_PLAYED = 2;
    /**
     * 已恢复
     */
    public static final int STATE_RESUMED = 3;
    /**
     * 已暂停
     */
    public static final int STATE_PAUSED = 4;
    /**
     * 已停止
     */
    public static final int STATE_STOPPED = 5;
    private static final String TAG = "AudioTimeline";
    private final Handler mMainHandler;
    private final Component.Proxy mModuleProxy;
    private final MsgProxy mMsgProxy;
    /**
     * One-element holder for the last current time taken from messages 2007 and 2005; a posted
     * progress lambda reads it when it runs.
     */
    private final long[] mProgressRef = new long[]{0};
    private OnProgressListener mProgressListener;
    private OnPlayCompleteListener mCompleteListener;
    private OnStateListener mStateListener;
    private OnErrorListener mErrorListener;

    public AudioTimeline(long handle) {
        // The handle is stored before Native.nSetProxy and attachNativeHandle, which both depend
        // on it.
        this.mNativeHandle.value = handle;
        this.mMainHandler = new Handler(Looper.getMainLooper());
        this.mModuleProxy = new ModuleProxy(this);
        this.mMsgProxy = new MsgProxy(this);
        // MsgProxy is registered instead of this, so the native side reaches the timeline only
        // through a weak reference.
        Native.nSetProxy(this.mNativeHandle.value, this.mMsgProxy.getProxy());
        attachNativeHandle(mNativeHandle);
    }

    private static native void nPrepare(long handle, double startTimeUs);

    private static native void nReActive(long handle);

    private static native void nInActive(long handle);

    private static native void nSync(long handle);

    private static native boolean nIsPlaying(long handle);

    private static native boolean nIsSeeking(long handle);

    private static native void nSeekTo(long handle, double timeUs);

    private static native void nPlay(long handle);

    private static native void nResume(long handle);

    private static native void nPause(long handle);

    private static native void nStop(long handle);

    private static native void nRecycle(long handle);

    @Override
    public Proxy getComponent() {
        return mModuleProxy;
    }

    /**
     * 3001 to 3005 map to STATE_PREPARED through STATE_STOPPED, 2002 to completion and 1000 to an
     * error. 2007 only records the time, while 2005 records it and notifies progress. Any other
     * code is ignored, and each listener is copied to a local before its lambda is posted.
     */
    private void handleNativeMsg(int msg, Object obj) {
        if (msg == 3001) {
            OnStateListener listener = mStateListener;
            if (listener != null) {
                mMainHandler.post(() -> emitStatePrepared(listener));
            }
        } else if (msg == 2007) {
            // current time update without notifying the progress listener
            double[] times = (double[]) obj;
            // The double is truncated to long, so 1500.7 becomes 1500.
            mProgressRef[0] = (long) times[0];
        } else if (msg == 2005) {
            double[] times = (double[]) obj;
            mProgressRef[0] = (long) times[0];
            OnProgressListener listener = mProgressListener;
            if (null != listener) {
                // The lambda reads mProgressRef[0] when it runs, so it passes the latest time
                // recorded by then; the duration comes from this message's times[1].
                mMainHandler.post(() -> listener.onProgress(AudioTimeline.this, mProgressRef[0], (long) times[1]));
            }
        } else if (msg == 2002) {
            OnPlayCompleteListener listener = mCompleteListener;
            if (listener != null) {
                mMainHandler.post(() -> emitPlayCompleted(listener));
            }
        } else if (msg == 1000) {
            OnErrorListener listener = mErrorListener;
            if (listener != null) {
                AudioErr error = (AudioErr) obj;
                mMainHandler.post(() -> emitError(listener, error));
            }
        } else if (msg == 3002) {
            OnStateListener listener = mStateListener;
            if (listener != null) {
                mMainHandler.post(() -> emitStatePlayed(listener));
            }
        } else if (msg == 3003) {
            OnStateListener listener = mStateListener;
            if (listener != null) {
                mMainHandler.post(() -> emitStateResumed(listener));
            }
        } else if (msg == 3004) {
            OnStateListener listener = mStateListener;
            if (listener != null) {
                mMainHandler.post(() -> emitStatePaused(listener));
            }
        } else if (msg == 3005) {
            OnStateListener listener = mStateListener;
            if (listener != null) {
                mMainHandler.post(() -> emitStateStopped(listener));
            }
        }
    }

    private void emitStatePrepared(OnStateListener listener) {
        listener.onState(this, STATE_PREPARED);
    }

    private void emitPlayCompleted(AudioTimeline.OnPlayCompleteListener listener) {
        listener.onPlayCompleted(this);
    }

    private void emitError(AudioTimeline.OnErrorListener listener, AudioErr error) {
        listener.onError(this, error);
    }

    private void emitStatePlayed(OnStateListener listener) {
        listener.onState(this, STATE_PLAYED);
    }

    private void emitStateResumed(OnStateListener listener) {
        listener.onState(this, STATE_RESUMED);
    }

    private void emitStatePaused(OnStateListener listener) {
        listener.onState(this, STATE_PAUSED);
    }

    private void emitStateStopped(OnStateListener listener) {
        listener.onState(this, STATE_STOPPED);
    }

    public void destroy() {
        // A zero handle makes repeated calls a no-op; the handle is cleared before the proxy is
        // released.
        if (mNativeHandle.value != 0L) {
            mNativeHandle.value = 0L;
            this.mMsgProxy.destroy();
            this.mStateListener = null;
            this.mCompleteListener = null;
            this.mProgressListener = null;
            this.mErrorListener = null;
        }
    }

    public String exportConfig() {
        return Native.nExportProject(mNativeHandle.value);
    }

    public long getDurationUs() {
        // Unset duration yields 0; a fractional value is truncated to long.
        return (long) getDoubleValue("duration").getOptValue(0.d);
    }

    public AudioTrack getTrack(int index) {
        // index selects one element of the "aTrackId" array value; if no id is there, the method
        // returns null and builds no track.
        Value.ArrValue val = getObjectValue("aTrackId", index);
        AudioTrackID id = (AudioTrackID) val.getOptValue(null);
        if (id == null) {
            return null;
        }

        AudioTrack track = new AudioTrack(id);
        // The track receives the same handle holder object that this timeline uses.
        track.attachNativeHandle(mNativeHandle);
        return track;
    }

    public int getTrackCount() {
        return getIntValue("trackCount").getOptValue(0);
    }

    public long getCurrentTimeUs() {
        // Returns -1 when no current time is available.
        return (long) getDoubleValue("currentTime").getOptValue(-1.0);
    }

    public void inActive() {
        nInActive(mNativeHandle.value);
    }

    public boolean isPlaying() {
        return nIsPlaying(mNativeHandle.value);
    }

    public boolean isSeeking() {
        return nIsSeeking(mNativeHandle.value);
    }

    public void pause() {
        nPause(mNativeHandle.value);
    }

    public void play() {
        nPlay(mNativeHandle.value);
    }

    public void prepare(long timeUs) {
        // timeUs is widened to double for the native call.
        nPrepare(mNativeHandle.value, timeUs);
    }

    public void reActive() {
        nReActive(mNativeHandle.value);
    }

    public void recycle() {
        nRecycle(mNativeHandle.value);
    }

    public void removeTrack(AudioTrack track) {
        track.remove();
    }

    public void removeTrack(int index) {
        // Removes by position through Native, whereas the other overload delegates to the track
        // itself.
        Native.nRemoveTrackIndex(mNativeHandle.value, index);
    }

    public void resume() {
        nResume(mNativeHandle.value);
    }

    public void seekTo(long timeUs) {
        nSeekTo(mNativeHandle.value, timeUs);
    }

    public void setErrorListener(OnErrorListener listener) {
        mErrorListener = listener;
    }

    public void setPlayCompleteListener(OnPlayCompleteListener listener) {
        mCompleteListener = listener;
    }

    public void setProgressListener(OnProgressListener listener) {
        mProgressListener = listener;
    }

    public void setStateListener(OnStateListener listener) {
        mStateListener = listener;
    }

    public void setTimeRangeUs(long leftTimeUs, long rightTimeUs) {
        // Two-element double value where index 0 is the left bound and index 1 the right;
        // setTimeRangeUs(1000000, 5000000) stores [1.0e6, 5.0e6] under "timeRange".
        ValueD value = new ValueD("timeRange", 2);
        value.setValue(0, leftTimeUs);
        value.setValue(1, rightTimeUs);
        setDoubleValue(value);
    }

    public void stop() {
        nStop(mNativeHandle.value);
    }

    public void sync() {
        nSync(mNativeHandle.value);
    }

    public AudioTrack addTrack() {
        // The native side returns an int track id, which is wrapped in an AudioTrackID.
        int id = Native.nAppendTrack(mNativeHandle.value);
        AudioTrackID trackID = new AudioTrackID(id);
        AudioTrack track = new AudioTrack(trackID);
        track.attachNativeHandle(mNativeHandle);
        return track;
    }

    public interface OnPrepareListener {
        void onPrepared(AudioTimeline timeline);
    }

    /**
     * 状态监听器
     */
    public interface OnStateListener {
        /**
         * 状态回调
         *
         * @param timeline 回调中返回播放器本身
         * @param state    状态
         */
        void onState(AudioTimeline timeline, int state);
    }

    /**
     * 播放完成监听器
     */
    public interface OnPlayCompleteListener {
        /**
         * 播放完成回调
         *
         * @param timeline 回调中返回播放器本身
         */
        void onPlayCompleted(AudioTimeline timeline);
    }

    /**
     * 进度监听器
     */
    public interface OnProgressListener {
        /**
         * 进度回调
         *
         * @param timeline  回调中返回播放器本身
         * @param currentUs 当前播放时间
         * @param durationUs 总时间
         */
        void onProgress(AudioTimeline timeline, long currentUs, long durationUs);
    }

    public interface OnErrorListener {
        void onError(AudioTimeline timeline, AudioErr errorCode);
    }

    /**
     * Message receiver registered with native code; it holds the timeline weakly so registration
     * alone does not keep it alive.
     */
    public static class MsgProxy extends MsgCallback {
        private final WeakReference<AudioTimeline> weakHost;

        public MsgProxy(AudioTimeline host) {
            weakHost = new WeakReference<>(host);
        }

        @Override
        public void handleMsg(int msg, Object obj) {
            AudioTimeline host = weakHost.get();
            // Messages that arrive after the timeline is collected are dropped.
            if (host != null)
                host.handleNativeMsg(msg, obj);
        }

        public void destroy() {
            // Releases the native registration and then clears the reference, so later messages
            // find no host.
            releaseProxy();
            weakHost.clear();
        }
    }

    /**
     * 使用弱指针代理引用的 Java 代理
     */
    public static class ModuleProxy extends Component.Proxy {
        /**
         * Weak, so the component proxy does not keep the timeline reachable on its own.
         */
        private final WeakReference<AudioTimeline> weakHost;

        public ModuleProxy(AudioTimeline host) {
            weakHost = new WeakReference<>(host);
        }

        @Override
        public void destroy() {
            AudioTimeline host = weakHost.get();
            // If the timeline is already collected, only the reference is cleared.
            if (host != null)
                host.destroy();
            weakHost.clear();
        }

        @Override
        public long getHandle() {
            AudioTimeline host = weakHost.get();
            // Reports 0 once the host is collected or destroyed.
            return host != null ? host.mNativeHandle.value : 0;
        }
    }
}
