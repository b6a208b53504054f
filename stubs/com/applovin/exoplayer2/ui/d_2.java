// Stand-in for a view of the ExoPlayer copy inside the AppLovin SDK (shrunk name `d`, not served here): no ad video plays.
package com.applovin.exoplayer2.ui;

public class d_2 {
    public void a() {
    }

    public static void u(d_2 view) {
    }
}
