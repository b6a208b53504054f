package app.net.retry;

import java.util.concurrent.TimeUnit;

import time.SystemTimeSource;
import util.ClockUtils;

/** Implements an exponential backoff strategy for failed network requests. */
public final class RetryPolicy {
  /**
   * Caps every retry delay at 30 minutes.
   */
  public static final long maxBackoffMillis = TimeUnit.MINUTES.toMillis(30);
  public static final long fatalRetryDelayMillis = TimeUnit.HOURS.toMillis(24);

  public final ClockUtils clock;

  public int failureCount;
  public long nextAttemptTime;

  /**
   * Shares the process-wide SystemTimeSource and ClockUtils instances, creating each only if it is
   * still null.
   */
  public RetryPolicy() {
    if (SystemTimeSource.instance == null) {
      SystemTimeSource.instance = new SystemTimeSource();
    }
    SystemTimeSource timeSource = SystemTimeSource.instance;
    if (ClockUtils.instance == null) {
      ClockUtils.instance = new ClockUtils(timeSource);
    }
    clock = ClockUtils.instance;
  }

  /** Resets the failure count. */
  public final synchronized void reset() {
    this.failureCount = 0;
  }

  /** Returns true if the network is allowed to be accessed right now, false otherwise. */
  public final synchronized boolean canAttempt() {
    // With no recorded failures an attempt is always allowed, so a stale nextAttemptTime left
    // after reset() is ignored.
    return failureCount == 0 || System.currentTimeMillis() > this.nextAttemptTime;
  }

  /**
   * Calculates the backoff delay based on HTTP status code and failure count. Status codes that are
   * not retried get a delay of 24 hours.
   */
  public final synchronized long computeBackoff(int httpStatusCode) {
    // Only HTTP 429 Too Many Requests and 5xx server errors are retried with backoff.
    boolean canRetry = (httpStatusCode == 429 || (500 <= httpStatusCode && httpStatusCode < 600));
    if (!canRetry) {
      return fatalRetryDelayMillis;
    }

    // 2^failureCount milliseconds plus 0 to 999 ms of random jitter, capped at 30 minutes; a third
    // failure gives 8 ms plus jitter.
    return (long)
        Math.min(
            Math.pow(2, this.failureCount) + (long) (Math.random() * 1000.0),
            maxBackoffMillis);
  }

  /**
   * Records a response status: successful, 401 and 404 responses reset the failure count, other
   * statuses store the appropriate backoff delay.
   */
  public final synchronized void onResponse(int httpStatus) {
    // 401 and 404 clear the failure count like a success instead of causing backoff.
    if ((httpStatus >= 200 && httpStatus < 300) || httpStatus == 404 || httpStatus == 401) {
      reset();
      return;
    }

    // Incremented before the delay is computed, so the first failure already uses 2^1.
    this.failureCount++;
    long backoffDelay = computeBackoff(httpStatus);
    this.nextAttemptTime = System.currentTimeMillis() + backoffDelay;
  }
}
