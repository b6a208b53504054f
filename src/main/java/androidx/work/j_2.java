package androidx.work;

import android.content.Context;

/**
 * The app's ad event listener (kept under this name by its callers):
 * K clicked, L dismissed, M impression, N loaded, O shown (true) or not, P opened, m failed to load.
 */
public abstract class j_2 {
    public void K() {
    }

    public void L() {
    }

    public void M() {
    }

    public void N(Context context) {
    }

    public void O(boolean shown) {
    }

    public void P(Context context) {
    }

    public void m(String error) {
    }
}
