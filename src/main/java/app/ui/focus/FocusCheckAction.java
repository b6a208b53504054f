package app.ui.focus;

import android.view.View;

import events.ListenerList;
import listeners.Listener;

/** A view condition that checks focus, also usable as a listener event. */
public final class FocusCheckAction implements ViewConditions.Condition, ListenerList.Event {
  @Override
  public boolean test(View view) {
    return view.hasFocus();
  }

  /**
   * The argument must be a Listener, or the cast throws ClassCastException.
   */
  @Override
  public void invoke(Object recyclerView) {
    ((Listener) recyclerView).onEvent();
  }

  /**
   * Both arguments are ignored; the instance holds no state.
   */
  public FocusCheckAction(Listener.EventInfo analytics, int event) {
  }

  public static void doNothing() {
  }
}
