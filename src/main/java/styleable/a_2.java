package styleable;

import android.content.Context;

/**
 * Deletes the locally stored Vungle SDK preferences.
 */
public final class a_2 {
  /**
   * Context.deleteSharedPreferences needs API level 24. Its boolean result is ignored, so a
   * missing file goes unreported.
   */
  public static void b(Context context) {
    context.deleteSharedPreferences("com.vungle.sdk");
  }
}
