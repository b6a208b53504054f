/*
 * Java front end for a native export job held by a long handle. The constructor registers a proxy
 * with the native side. Configuration and control methods pass the handle to static native calls,
 * and handleMsg turns engine messages into listener callbacks posted to the main looper. destroy
 * zeroes the handle and drops the listener, and ModuleProxy reaches the composition only through a
 * weak reference.
 */
package com.norletix.audioedit;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

public final class AudioComposition extends MsgCallback implements Component
{
  private static final String TAG = "AudioComposition";
  private OnCompositionListener mExportListener;
  private final Handler mMainHandler;
  private long mHandle;
  private final Component.Proxy mModuleProxy;

  public AudioComposition(long handle) {
    mHandle = handle;
    mModuleProxy = new ModuleProxy(this);
    mMainHandler = new Handler(Looper.getMainLooper());
    // Runs before any setter, so the native side holds the proxy as soon as the object exists.
    Native.nSetProxy(mHandle, getProxy());
  }

  private void notifyStart(OnCompositionListener listener) {
    listener.onStart(this);
  }

  /**
   * Static entry point that lets outside code fire the same onStart callback on the calling
   * thread, without posting to the main handler.
   */
  public static void dispatchStart(AudioComposition composition, OnCompositionListener listener) {
    composition.notifyStart(listener);
  }

  private void notifyError(OnCompositionListener listener, AudioErr err) {
    listener.onError(this, err);
  }

  public void loadConfig(String str) {
    Native.nLoadProject(mHandle, str);
  }

  public void destroy() {
    // The zero check makes a second call do nothing; afterwards every native call and
    // ModuleProxy.getHandle see a handle of 0.
    if (mHandle != 0L) {
      mHandle = 0L;
      releaseProxy();
      mExportListener = null;
    }
  }

  @Override
  public Component.Proxy getComponent() {
    return mModuleProxy;
  }

  // Messages from the native engine are forwarded to the listener on the main thread
  @Override
  public void handleMsg(int msgType, Object msgObj) {
    // Each branch copies the listener into a local before posting, so an already queued callback
    // still runs even if the listener is replaced or cleared later. With no listener the message
    // is dropped, and codes not listed are ignored. The codes map as 2001 start, 2005 progress,
    // 2002 finish, 2003 cancel and 1000 error.
    if (msgType == 2001) {
      OnCompositionListener listener = mExportListener;
      if (listener != null) {
        
          mMainHandler.post(() -> notifyStart(listener));
      }
    } else if (msgType == 2005) {
      OnCompositionListener listener = mExportListener;
      if (listener != null) {
        // Only the first element of this array reaches onProgress.
        float[] arr = (float[]) msgObj;
        
          mMainHandler.post(() -> notifyProgress(listener, arr));
      }
    } else if (msgType == 2002) {
      OnCompositionListener listener = mExportListener;
      if (listener != null) {
        
          mMainHandler.post(() -> notifyFinish(listener));
      }
    } else if (msgType == 2003) {
      OnCompositionListener listener = mExportListener;
      if (listener != null) {
        
          mMainHandler.post(() -> notifyCancel(listener));
      }
    } else if (msgType == 1000) {
      OnCompositionListener listener = mExportListener;
      if (listener != null) {
        AudioErr err = (AudioErr) msgObj;
        
          mMainHandler.post(() -> notifyError(listener, err));
      }
    }
  }
  private void notifyProgress(OnCompositionListener listener, float[] progress) {
    listener.onProgress(this, progress[0]);
  }
  private void notifyFinish(OnCompositionListener listener) {
    listener.onFinish(this);
  }
  private void notifyCancel(OnCompositionListener listener) {
    listener.onCancel(this);
  }

  public void prepare() {
    nPrepare(mHandle);
  }

  public void setBitrate(int bitrate) {
    nSetBitrate(mHandle, bitrate);
  }

  public void setChannelCount(int channel) {
    nSetChannel(mHandle, channel);
  }

  public void setCompositionListener(OnCompositionListener listener) {
    mExportListener = listener;
  }

  public void setOutPath(String outPath) {
    nSetOutPath(mHandle, outPath);
  }

  public void setSampleRate(int sampleRate) {
    nSetSampleRate(mHandle, sampleRate);
  }

  public void start() {
    nStart(mHandle);
  }

  public static interface OnCompositionListener
  {
    public void onCancel(AudioComposition composition);

    public void onError(AudioComposition composition, AudioErr err);

    public void onFinish(AudioComposition composition);

    public void onProgress(AudioComposition composition, float progress);

    public void onStart(AudioComposition composition);
  }
  private static native void nCancel(long handle);
  private static native void nPrepare(long handle);
  private static native void nReActive(long handle);
  private static native void nInActive(long handle);
  public static class ModuleProxy extends Component.Proxy {
    /**
     * The weak reference lets the proxy outlive the composition without keeping it reachable.
     */
    private final WeakReference<AudioComposition> weakHost;

    public ModuleProxy(AudioComposition exporter) {
      weakHost = new WeakReference<>(exporter);
    }

    @Override
    public void destroy() {
      AudioComposition exporter = weakHost.get();
      if (exporter != null) {
        exporter.destroy();
      }

      weakHost.clear();
    }

    @Override
    public long getHandle() {
      AudioComposition exporter = weakHost.get();
      // Returns 0 once the composition has been collected or destroyed.
      return exporter != null ? exporter.mHandle : 0L;
    }
  }
  public void cancel() {
    nCancel(mHandle);
  }
  public void reActive() {
    nReActive(mHandle);
  }
  public void inActive() {
    nInActive(mHandle);
  }

  private native static void nSetChannel(long handle, int channel);
  private native static void nSetBitrate(long handle, int bitrate);
  private native static void nSetSampleRate(long handle, int sampleRate);
  private native static void nSetOutPath(long handle, String path);

  private native static void nStart(long handle);
}
