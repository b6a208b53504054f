/*
 * AudioWaveGenerator drives a native waveform job addressed by a long handle. The constructor
 * registers its MsgCallback proxy with the native side. load, start, stop, inActive and reActive
 * forward the handle to natives. Native messages arrive in handleMsg, which reposts PROGRESS,
 * FINISH and ERR to the matching listener on the main looper. ModuleProxy exposes the handle and
 * destroy through Component.Proxy while holding the generator only weakly. After destroy, the
 * handle is 0 and later calls pass 0 to the natives.
 */
package com.norletix.audioedit;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

/**
 * 音频波形生成器。
 * 毫秒为单元的波形数据，数据分为左右声道。
 */
public final class AudioWaveGenerator extends MsgCallback implements Component {
    private static final String TAG = "AudioWaveGenerator";

    /**
     * Package-private so ModuleProxy can read it; it is 0 after destroy.
     */
    long mHandle;
    private final Component.Proxy mModuleProxy;
    private final Handler mMainHandler;

    private OnProgressListener mProgressListener;
    private OnFinishListener mFinishListener;
    private OnErrorListener mErrorListener;

    public static class ModuleProxy extends Component.Proxy {
        /**
         * The reference is weak, so the proxy does not keep the generator reachable.
         */
        private final WeakReference<AudioWaveGenerator> weakHost;

        public ModuleProxy(@NonNull AudioWaveGenerator host) {
            super();
            weakHost = new WeakReference<>(host);
        }

        @Override
        public void destroy() {
            final AudioWaveGenerator host = weakHost.get();
            if (host != null) {
                host.destroy();
            }
            // The reference is cleared even when the host was already collected, so later calls
            // see null: getHandle then returns 0 and destroy does nothing.
            weakHost.clear();
        }

        @Override
        public long getHandle() {
            long handle = 0;
            final AudioWaveGenerator host = weakHost.get();
            if (host != null) {
                handle = host.mHandle;
            }
            return handle;
        }
    }

    public AudioWaveGenerator(long handle) {
        mHandle = handle;
        mModuleProxy = new ModuleProxy(this);
        // The Handler is bound to the main looper whatever thread builds the generator, so every
        // listener callback runs on the main thread.
        mMainHandler = new Handler(Looper.getMainLooper());

        // 设置代理信息
        nSetProxy(mHandle, getProxy());
    }

    private static native void nInActive(long audioWaveId);

    private static native boolean nLoad(long audioWaveId, String path);

    private static native void nReActive(long audioWaveId);

    private static native void nSetProxy(long audioWaveId, Object proxy);

    private static native void nStart(long audioWaveId, long timeUnitMs);

    private static native void nStop(long audioWaveId);

    public void destroy() {
        // A second destroy sees handle 0 and does nothing.
        if (mHandle != 0) {
            mHandle = 0;
            // This drops MsgCallback's own reference to the proxy, so getProxy returns null
            // afterwards.
            releaseProxy();
            mProgressListener = null;
            mFinishListener = null;
            mErrorListener = null;
        }
    }

    @NonNull
    @Override
    public Component.Proxy getComponent() {
        return mModuleProxy;
    }


    @Override
    public void handleMsg(int what, Object object) {
        if (what == Msg.PROGRESS) {
            // The listener is copied to a local before posting. The callback then goes to the
            // listener present when the message arrived, even if destroy clears the field before
            // the post runs.
            final OnProgressListener listener = mProgressListener;
            if (listener != null) {
                // Only the first array element is reported, as the percent.
                final float[] percents = (float[]) object;
                mMainHandler.post(()->listener.onWaveProgress(AudioWaveGenerator.this, percents[0]));
            }
        }

        // The checks are separate ifs, but the codes are distinct, so at most one branch runs;
        // other codes such as START are ignored.
        if (what == Msg.FINISH) {
            final OnFinishListener listener = mFinishListener;
            if (listener != null) {
                final AudioWaveData audioWaveData = (AudioWaveData) object;
                mMainHandler.post(()->listener.onWaveFinish(AudioWaveGenerator.this, audioWaveData));
            }
        }

        if (what == Msg.ERR) {
            final OnErrorListener listener = mErrorListener;
            if (listener != null) {
                final AudioErr audioErr = (AudioErr) object;
                mMainHandler.post(()->listener.onWaveError(AudioWaveGenerator.this, audioErr));
            }
        }
    }

    public void inActive() {
        nInActive(mHandle);
    }

    public boolean load(String path) {
        return nLoad(mHandle, path);
    }

    public void reActive() {
        nReActive(mHandle);
    }

    public void setErrorListener(OnErrorListener listener) {
        mErrorListener = listener;
    }

    public void setFinishListener(OnFinishListener listener) {
        mFinishListener = listener;
    }

    public void setProgressListener(OnProgressListener listener) {
        mProgressListener = listener;
    }

    /**
     * 开始获取波形数据，时间片单元为 100 毫秒。
     */
    public void start() {
        // The no-argument start uses 100 ms time units.
        nStart(mHandle, 100);
    }

    public void stop() {
        nStop(mHandle);
    }

    /**
     * The int unit is widened to the long the native call expects.
     */
    public void start(int timeUnitMs) {
        nStart(mHandle, timeUnitMs);
    }

    public interface OnErrorListener {
        void onWaveError(AudioWaveGenerator generator, AudioErr audioErr);
    }

    public interface OnFinishListener {
        void onWaveFinish(AudioWaveGenerator generator, AudioWaveData audioWaveData);
    }

    public interface OnProgressListener {
        void onWaveProgress(AudioWaveGenerator generator, float percent);
    }
}
