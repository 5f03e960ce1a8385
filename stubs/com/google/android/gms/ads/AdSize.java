package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for the Mobile Ads banner size: the width asked for and a standard banner height. */
public class AdSize {
    public final int width, height;

    AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, 50);
    }
}
