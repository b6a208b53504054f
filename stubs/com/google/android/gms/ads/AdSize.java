// Stand-in for Google Mobile Ads (play-services-ads, not served here): no ads are served.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * The adaptive banner size always gets height 50 here, while the SDK works the height out for each
 * device.
 */
public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, 50);
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
}
