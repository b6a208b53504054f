package util;

import time.SystemTimeSource;

/** Time helpers over one {@link SystemTimeSource}, shared through {@link #instance}. */
public final class ClockUtils {
  public static ClockUtils instance;

  public final SystemTimeSource timeSource;

  public ClockUtils(SystemTimeSource timeSource) {
    this.timeSource = timeSource;
  }
}
