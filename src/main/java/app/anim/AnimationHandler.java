/*
 * Drives per-frame animation callbacks from Choreographer frames. Callbacks are kept in a list
 * owned by a handler. A ChoreographerProvider's frame callback reaches that handler through its
 * FrameClock, runs each due callback with the frame's start time, compacts the list, and posts
 * itself again while callbacks remain. Delayed callbacks wait in delayedStartTimes until their
 * start time has passed. Removal during a frame is done by nulling a slot and setting
 * cleanupNeeded, so the loop's indices stay valid.
 */
package app.anim;

import android.os.SystemClock;
import android.view.Choreographer;

import java.util.ArrayList;

import collection.CompactMap;

public final class AnimationHandler {
  public ChoreographerProvider frameProvider;
  /**
   * Maps a callback to the uptime in milliseconds before which it must not run. An entry is
   * dropped on the first frame in which it is due.
   */
  public final CompactMap<AnimationFrameCallback, Long> delayedStartTimes = new CompactMap<>();
  public final ArrayList<AnimationFrameCallback> callbacks = new ArrayList<>();
  public final FrameClock frameClock = new FrameClock();
  /**
   * Set when a slot in callbacks has been nulled. The next frame removes the null slots after its
   * run loop.
   */
  public boolean cleanupNeeded = false;

  public interface AnimationFrameCallback {
    /**
     * Runs one animation frame.
     *
     * @param frameTime the frame time in milliseconds
     * @return whether the animation is done.
     */
    boolean doAnimationFrame(long frameTime);
  }

  public static abstract class FrameCallbackProvider {
    public final FrameClock clock;

    public FrameCallbackProvider(FrameClock clock) {
      this.clock = clock;
    }
  }

  public static final class ChoreographerProvider extends FrameCallbackProvider {
    public final Choreographer choreographer;
    public final Choreographer.FrameCallback frameCallback;

    public ChoreographerProvider(FrameClock clock) {
      super(clock);
      choreographer = Choreographer.getInstance();
      frameCallback = new Choreographer.FrameCallback() {
        @Override
        public final void doFrame(long frameTimeNanos) {
          FrameClock clock = ChoreographerProvider.this.clock;
          long frameStart = SystemClock.uptimeMillis();
          AnimationHandler handler = clock.owner;

          // Run animation frame callbacks
          final long currentTime = SystemClock.uptimeMillis();
          // size() is read on each pass, so a callback appended during this loop also runs in this
          // frame.
          for (int i = 0; i < handler.callbacks.size(); i++) {
            final AnimationFrameCallback callback = handler.callbacks.get(i);
            if (callback == null) {
              continue;
            }
            // A delayed callback runs only once its start time has passed.
            boolean due;
            Long startTime = handler.delayedStartTimes.getOrDefault(callback, null);
            if (startTime != null) {
              // Example: with a start time of 1000, a frame at 1000 skips the callback; a frame at
              // 1016 runs it and removes its entry.
              if (startTime >= currentTime) {
                due = false;
              } else {
                handler.delayedStartTimes.remove(callback);
                due = true;
              }
            } else {
              due = true;
            }
            if (due) {
              callback.doAnimationFrame(frameStart);
            }
          }
          if (handler.cleanupNeeded) {
            // Walks backwards so that removing a slot does not shift the indices still to be
            // checked.
            for (int i = handler.callbacks.size() - 1; i >= 0; i--) {
              if (handler.callbacks.get(i) == null) {
                handler.callbacks.remove(i);
              }
            }
            handler.cleanupNeeded = false;
          }

          // Posting again only while callbacks remain stops the frame loop once the list is empty.
          // The provider is created lazily against this handler's clock.
          if (handler.callbacks.size() > 0) {
            if (handler.frameProvider == null) {
              handler.frameProvider = new ChoreographerProvider(handler.frameClock);
            }
            final ChoreographerProvider provider = handler.frameProvider;
            provider.choreographer.postFrameCallback(provider.frameCallback);
          }
        }
      };
    }
  }

  /**
   * An inner class, so each clock is tied to the handler that created it. ChoreographerProvider
   * uses that link to find the handler whose callbacks it runs.
   */
  public final class FrameClock {
    // The handler this clock belongs to.
    final AnimationHandler owner = AnimationHandler.this;
  }
  /**
   * One handler per thread. DynamicAnimation creates it lazily when it ends an animation.
   */
  public static final ThreadLocal<AnimationHandler> threadInstance = new ThreadLocal<>();
}
