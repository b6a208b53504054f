// Stand-in for an InMobi SDK internal (shrunk name `S9`, not served here): no InMobi ad is shown.
package com.inmobi.media;

public class S9 {
    public static void a(S9 target) {
    }
}
