/*
 * Physics-driven animation of a float property on a target object, stepped one frame at a time by
 * AnimationHandler. Each frame advances value and velocity through the SpringAnimation's
 * SpringForce, clamps the value, writes it to the target through a PropertyObservable and notifies
 * update listeners. When the spring settles or an end is requested, the animation takes itself out
 * of the thread's handler and notifies end listeners. The nested FloatProperty subclasses read and
 * write View scale, rotation and alpha.
 */
package app.anim;

import android.view.View;

import java.util.ArrayList;

import observers.EventObserver;
import properties.AnimatedProperties;

public abstract class DynamicAnimation<T extends DynamicAnimation<T>> implements AnimationHandler.AnimationFrameCallback {
  public static final ScaleXProperty SCALE_X = new ScaleXProperty();

  public static final ScaleYProperty SCALE_Y = new ScaleYProperty();

  public static final RotationProperty ROTATION = new RotationProperty();

  public static final RotationXProperty ROTATION_X = new RotationXProperty();

  public static final RotationYProperty ROTATION_Y = new RotationYProperty();

  public static final AlphaProperty ALPHA = new AlphaProperty();

  public final Object target;

  public final PropertyObservable property;

  public boolean running = false;

  public boolean started = false;

  public final float minValue;

  public long lastUpdateTime = 0;

  public float velocity = 0;

  /**
   * Float.MAX_VALUE until a value is assigned. The first frame pushes whatever value holds to the
   * target.
   */
  public float value = Float.MAX_VALUE;

  /**
   * Threshold chosen by property: 0.1 for the rotations, 1/256 for alpha and scale, and 1 for
   * anything else.
   */
  public final float minVisibleChange;

  public final ArrayList<EndListener> endListeners = new ArrayList<>();
  public final ArrayList<UpdateListener> updateListeners = new ArrayList<>();

  public DynamicAnimation(Object object) {
    // The property is always AnimatedProperties.DEFAULT; the constructor argument only supplies
    // the target.
    PropertyObservable property = AnimatedProperties.DEFAULT;
    this.target = object;
    this.property = property;
    if (property == ROTATION || property == ROTATION_X || property == ROTATION_Y) {
      minVisibleChange = 0.1f;
    } else if (property == ALPHA) {
      minVisibleChange = 1f / 256f;
    } else if (property == SCALE_X || property == SCALE_Y) {
      minVisibleChange = 1f / 256f;
    } else {
      // For all other properties it's very likely that the values are in pixels. So we are safe
      // to apply 1f as the threshold for them.
      minVisibleChange = 1f;
    }
    this.minValue = -Float.MAX_VALUE;
  }

  @Override
  public final boolean doAnimationFrame(long frameTime) {
    // A lastUpdateTime of 0 marks the first frame after a start or an end. That frame only records
    // the time and pushes the current value, so the first time step is measured between two real
    // frames.
    if (lastUpdateTime == 0) {
      lastUpdateTime = frameTime;
      setValue(value);
      return false;
    }
    // Example: frames at 1000 and 1016 give a deltaT of 16.
    long deltaT = frameTime - lastUpdateTime;
    lastUpdateTime = frameTime;
    boolean finished = updateValueAndVelocity(deltaT);
    value = Math.min(value, Float.MAX_VALUE);
    value = Math.max(value, minValue);

    setValue(value);

    if (finished) {
      endAnimationInternal();
    }
    return finished;
  }

  /**
   * Internal function to update value and velocity. This method returns true if the animation has
   * finished, and false otherwise.
   */
  private boolean updateValueAndVelocity(long deltaT) {
    // Assumes this animation is a SpringAnimation; otherwise the cast throws ClassCastException.
    SpringAnimation animation = (SpringAnimation) this;
    // An end request jumps straight to the final position, applying any pending one first, sets
    // velocity to zero and reports finished.
    if (animation.endRequested) {
      // A pendingPosition of Float.MAX_VALUE means there is no pending final position.
      if (animation.pendingPosition != Float.MAX_VALUE) {
        animation.spring.finalPosition = animation.pendingPosition;
        animation.pendingPosition = Float.MAX_VALUE;
      }
      value = (float) animation.spring.finalPosition;
      velocity = 0;
      animation.endRequested = false;
      return true;
    }
    if (animation.pendingPosition != Float.MAX_VALUE) {
      // A pending final position is applied halfway through the frame.
      long halfDeltaT = deltaT / 2;
      // Example: a deltaT of 17 gives two steps of 8 ms. updateState returns the same shared
      // object each time, so halfway's fields are passed as arguments before the second call
      // overwrites them.
      ValueVelocity halfway = animation.spring.updateState(halfDeltaT, value, velocity);
      animation.spring.finalPosition = animation.pendingPosition;
      animation.pendingPosition = Float.MAX_VALUE;
      ValueVelocity result = animation.spring.updateState(halfDeltaT, halfway.value, halfway.velocity);
      value = result.value;
      velocity = result.velocity;
    } else {
      ValueVelocity result = animation.spring.updateState(deltaT, value, velocity);
      value = result.value;
      velocity = result.velocity;
    }
    value = Math.max(value, minValue);
    value = Math.min(value, Float.MAX_VALUE);
    SpringForce spring = animation.spring;
    // The animation settles when both speed and distance to the final position are under the
    // spring's thresholds. The value then snaps to the final position so that it ends exactly
    // there.
    if (Math.abs(velocity) < spring.velocityThreshold
        && Math.abs(value - (float) spring.finalPosition) < spring.displacementThreshold) {
      value = (float) spring.finalPosition;
      velocity = 0;
      return true;
    }
    return false;
  }

  // Internal function to set the value on the target property.
  public final void setValue(float value) {
    property.setValue(target, value);
    // Null listener slots are skipped here and pruned after the pass.
    for (int i = 0; i < updateListeners.size(); i++) {
      if (updateListeners.get(i) != null) {
        updateListeners.get(i).onUpdate();
      }
    }
    removeNullEntries(updateListeners);
  }

  /**
   * Reads and writes View alpha. Like the other nested properties, the target must be a View or
   * the cast throws.
   */
  public static final class AlphaProperty extends FloatProperty {

    @Override
    public final float getValue(Object view) {
      return ((View) view).getAlpha();
    }

    @Override
    public final void setValue(Object view, float value) {
      ((View) view).setAlpha(value);
    }
  }

  public static final class RotationXProperty extends FloatProperty {

    @Override
    public final float getValue(Object view) {
      return ((View) view).getRotationX();
    }

    @Override
    public final void setValue(Object view, float value) {
      ((View) view).setRotationX(value);
    }
  }

  public static final class ScaleXProperty extends FloatProperty {

    @Override
    public final float getValue(Object view) {
      return ((View) view).getScaleX();
    }

    @Override
    public final void setValue(Object view, float value) {
      ((View) view).setScaleX(value);
    }
  }

  public static final class ScaleYProperty extends FloatProperty {

    @Override
    public final float getValue(Object view) {
      return ((View) view).getScaleY();
    }

    @Override
    public final void setValue(Object view, float value) {
      ((View) view).setScaleY(value);
    }
  }

  public static final class RotationProperty extends FloatProperty {

    @Override
    public final float getValue(Object view) {
      return ((View) view).getRotation();
    }

    @Override
    public final void setValue(Object view, float value) {
      ((View) view).setRotation(value);
    }
  }

  public static final class RotationYProperty extends FloatProperty {

    @Override
    public final float getValue(Object view) {
      return ((View) view).getRotationY();
    }

    @Override
    public final void setValue(Object view, float value) {
      ((View) view).setRotationY(value);
    }
  }

  /**
   * Called when a frame reports finished, which is while AnimationHandler is looping over its
   * callbacks by index.
   */
  private void endAnimationInternal() {
    running = false;
    ThreadLocal<AnimationHandler> handlers = AnimationHandler.threadInstance;
    if (handlers.get() == null) {
      handlers.set(new AnimationHandler());
    }
    AnimationHandler handler = handlers.get();
    handler.delayedStartTimes.remove(this);
    // The slot is nulled rather than removed because this runs inside the handler's indexed loop.
    // Removing it would shift the next callback into this index, and that callback would be
    // skipped for the frame. cleanupNeeded makes the handler prune the slot after its loop.
    int index = handler.callbacks.indexOf(this);
    if (index >= 0) {
      handler.callbacks.set(index, null);
      handler.cleanupNeeded = true;
    }
    // Resetting to 0 makes the next run begin with the first-frame path in doAnimationFrame.
    lastUpdateTime = 0;
    started = false;

    for (int i = 0; i < endListeners.size(); i++) {
      if (endListeners.get(i) != null) {
        endListeners.get(i).onEnd();
      }
    }
    removeNullEntries(endListeners);
  }

  /**
   * Iterates backwards so that removals do not skip elements.
   */
  private static <T> void removeNullEntries(ArrayList<T> list) {
    for (int i = list.size() - 1; i >= 0; i--) {
      if (list.get(i) == null) {
        list.remove(i);
      }
    }
  }

  /**
   * Mutable value and velocity pair. SpringForce reuses one instance per spring.
   */
  public static final class ValueVelocity {
    public float value;
    public float velocity;
  }

  /**
   * Used only to get and set values. subscribeActual throws, and PropertyObservable.subscribe
   * rethrows that failure as a NullPointerException that carries it as the cause.
   */
  public static abstract class FloatProperty extends PropertyObservable {
    // Float properties do not support subscription.
    @Override
    public void subscribeActual(EventObserver observer) {
      throw new UnsupportedOperationException();
    }
  }

  public interface UpdateListener {
    void onUpdate();
  }

  public interface EndListener {
    void onEnd();
  }
}
