/*
 * Java front end for a native audio recorder addressed through a long handle. Setters and
 * lifecycle calls pass that handle straight to static native methods. The constructor registers
 * the MsgCallback proxy with native code, and native events arrive in handleMsg, which posts
 * listener calls to the main thread. ModuleProxy exposes the recorder as a Component through a
 * weak reference, so destroying the component destroys the recorder.
 */
package com.norletix.audioedit;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

public final class AudioRecorder extends MsgCallback implements Component {
    private static final String TAG = "AudioRecorder";
    /**
     * Native handle, package-visible so ModuleProxy can read it; set to 0 by destroy, after which
     * native calls receive 0.
     */
    long mHandle;
    private final Component.Proxy mModuleProxy;
    private final Handler mMainHandler;
    private OnWaveAvailableListener mWaveAvailableListener;
    private OnErrorListener mErrorListener;

    public AudioRecorder(long handle) {
        mHandle = handle;
        mModuleProxy = new ModuleProxy(this);
        // Bound to the main looper so listener callbacks run on the main thread whatever thread
        // calls handleMsg.
        mMainHandler = new Handler(Looper.getMainLooper());
        // Registered in the constructor, so messages can arrive as soon as the object exists.
        nSetProxy(mHandle, getProxy());
    }

    @Override
    public Component.Proxy getComponent() {
        return mModuleProxy;
    }

    public interface OnWaveAvailableListener {
        void onRecordWaveAvailable(AudioRecorder recorder, float leftWav, float rightWav);
    }

    public interface OnErrorListener {
        void onRecordError(AudioRecorder recorder, AudioErr error);
    }

    public static class ModuleProxy extends Component.Proxy {
        /**
         * Weak, so the component proxy does not keep the recorder reachable on its own.
         */
        private final WeakReference<AudioRecorder> weakHost;

        public ModuleProxy(AudioRecorder host) {
            weakHost = new WeakReference<>(host);
        }

        @Override
        public void destroy() {
            AudioRecorder host = weakHost.get();
            // If the recorder has already been collected, only the reference is cleared.
            if (host != null)
                host.destroy();
            weakHost.clear();
        }

        @Override
        public long getHandle() {
            AudioRecorder host = weakHost.get();
            // Reports 0 once the host is collected or destroyed.
            return host != null ? host.mHandle : 0;
        }
    }

    private static native void nSetProxy(long handle, Object proxy);

    private static native void nPrepare(long handle);

    private static native void nStart(long handle);

    private static native void nFinish(long handle);

    private static native void nCancel(long handle);

    private static native void nStop(long handle);

    private static native void nReActive(long handle);

    private static native void nInActive(long handle);

    private static native void nSetBitrate(long handle, int bit);

    private static native void nSetChannels(long handle, int channels);

    private static native void nSetSampleRate(long handle, int sampleRate);

    private static native void nSetSavePath(long handle, String path);

    private static native void nSetWaveIntervalMs(long handle, long interval);

    public void destroy() {
        // A zero handle makes a repeated destroy a no-op.
        if (mHandle != 0) {
            mHandle = 0;
            releaseProxy();
            mWaveAvailableListener = null;
            mErrorListener = null;
        }
    }

    public void setBitrate(int bit) {
        nSetBitrate(mHandle, bit);
    }

    public void setChanelCount(int count) {
        nSetChannels(mHandle, count);
    }

    public void setSampleRate(int sampleRate) {
        nSetSampleRate(mHandle, sampleRate);
    }

    public void setSavePath(String path) {
        nSetSavePath(mHandle, path);
    }

    public void prepare() {
        nPrepare(mHandle);
    }

    public void start() {
        nStart(mHandle);
    }

    public void finish() {
        nFinish(mHandle);
    }

    public void cancel() {
        nCancel(mHandle);
    }

    public void stop() {
        nStop(mHandle);
    }

    public void setWaveAvailableListener(OnWaveAvailableListener listener) {
        mWaveAvailableListener = listener;
    }

    public void setWaveIntervalMs(long interval) {
        nSetWaveIntervalMs(mHandle, interval);
    }

    @Override
    public void handleMsg(int msg, Object obj) {
        switch (msg) {
            // wave data available
            case 2005: {
                // Copied to a local so the posted lambda uses this listener even if the field is
                // replaced or cleared before it runs.
                OnWaveAvailableListener listener = mWaveAvailableListener;
                if (listener != null) {
                    // obj is cast to float[]; index 0 is passed as the left value and index 1 as
                    // the right.
                    float[] wav = (float[]) obj;
                    mMainHandler.post(() -> listener.onRecordWaveAvailable(this, wav[0], wav[1]));
                }
            }
            break;
        }

        // error callback
        if (msg == 1000) {
            // Read before posting for the same reason as the wave listener; obj is cast to
            // AudioErr.
            OnErrorListener listener = mErrorListener;
            if (listener != null) {
                AudioErr err = (AudioErr) obj;
                mMainHandler.post(() -> listener.onRecordError(this, err));
            }
        }
    }

    public void reActive() {
        nReActive(mHandle);
    }

    public void inActive() {
        nInActive(mHandle);
    }

    public void setErrorListener(OnErrorListener listener) {
        mErrorListener = listener;
    }
}
