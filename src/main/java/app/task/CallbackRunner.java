/*
 * Runnable that captures a Dispatcher and a HashMap payload and, when run, passes both to
 * Dispatcher.deliver.
 */
package app.task;

import java.io.Serializable;
import java.util.HashMap;

/** Runs the owner's delivery of the captured payload. */
public final class CallbackRunner implements Runnable {

  public final Dispatcher owner;
  public final Serializable payload;

  public CallbackRunner(Dispatcher owner, HashMap object) {
    this.owner = owner;
    this.payload = object;
  }

  @Override
  public final void run() {
    Dispatcher.deliver(owner, payload);
  }
}
