/*
 * Abstract float property on a view object that also accepts event observers. subscribe rejects a
 * null observer, then hands the observer to subscribeActual.
 */
package app.anim;

import j$.util.Objects;

import observers.EventObserver;
import reporting.ErrorReporter;
import strings.StringDecoder;

public abstract class PropertyObservable {

  public abstract void subscribeActual(EventObserver observer);

  public abstract float getValue(Object view);

  public abstract void setValue(Object view, float value);

  public void subscribe(EventObserver observer) {
    Objects.requireNonNull(observer, "observer is null");

    try {
      subscribeActual(observer);
    } catch (NullPointerException ex) {
      throw ex;
    } catch (Throwable ex) {
      StringDecoder.throwIfFatal(ex);

      ErrorReporter.report(ex);

      NullPointerException npe = new NullPointerException("Actually not, but can't pass out an exception otherwise...");
      npe.initCause(ex);
      throw npe;
    }
  }
}
