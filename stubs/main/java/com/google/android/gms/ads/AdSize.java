package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ads library's banner size, which no registry serves.
 */
public class AdSize {

    private final int width;

    private AdSize(int width) {
        this.width = width;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width);
    }
}
