// Stand-in for the Google Mobile Ads SDK, which the registry does not serve.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    private final int height;

    private AdSize(int height) {
        this.height = height;
    }

    /** A 50 dp high banner that spans its container, whatever width is asked for. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // The real SDK derives the height from the given width.
        return new AdSize(50);
    }

    public int getHeight() {
        return height;
    }
}
