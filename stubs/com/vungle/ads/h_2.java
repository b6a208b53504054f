// Stands in for a Vungle (Liftoff) SDK internal under its shrunk name (not served here): the deferred call the app's
// merged runnable makes. No Vungle ad is ever loaded, so it does nothing.
package com.vungle.ads;

public class h_2 {
    public static final class a {
        public static void d(h_2 target) {
        }
    }
}
