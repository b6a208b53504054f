// Stands in for an InMobi SDK internal under its shrunk name (not served here): the call the app's merged runnable
// makes with two strings. No InMobi ad is ever loaded, so it does nothing.
package com.inmobi.media;

public class p5_2 {
    public static void d(p5_2 target, String first, String second) {
    }
}
