package time;

/** The process-wide time source (the wall clock), shared through {@link #instance}. */
public final class SystemTimeSource {
  public static SystemTimeSource instance;

  public long currentTimeMillis() {
    return System.currentTimeMillis();
  }
}
