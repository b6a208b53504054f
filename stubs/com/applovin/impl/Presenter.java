// Stand-in for an AppLovin SDK internal (shrunk name `Presenter`, not served here): no ad is shown, so there is nothing to present.
package com.applovin.impl;

public class Presenter {
    public static void present(Presenter presenter) {
    }
}
