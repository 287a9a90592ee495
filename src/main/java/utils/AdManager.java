/*
 * One instance belongs to a screen and keeps at most one loaded interstitial. loadInterstitial
 * starts an asynchronous load whose callback either stores the ad, showing it at once when asked,
 * or clears it and logs the error under the screen's tag. isInterstitialLoaded reports whether an
 * ad is waiting, and showInterstitial uses it up. getBannerView returns a new banner, already
 * loading, on every call.
 */
package utils;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Builds banners and loads and shows one interstitial at a time for a screen. A shown
 * interstitial is dropped, so the next one needs a new load.
 */
public class AdManager {

    private final String tag;
    private final Activity activity;
    private InterstitialAd interstitialAd;

    private AdManager(String tag, Activity activity) {
        this.tag = tag;
        this.activity = activity;
    }

    public static AdManager create(String tag, Activity activity) {
        return new AdManager(tag, activity);
    }

    public AdView getBannerView() {
        AdView adView = new AdView(activity);
        adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        adView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, -1));
        adView.loadAd(new AdRequest.Builder().build());
        return adView;
    }

    public void loadInterstitial(final boolean showWhenLoaded) {
        InterstitialAd.load(activity, "YOUR_INTERSTITIAL_AD_UNIT_ID", new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
                if (showWhenLoaded)
                    showInterstitial();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                interstitialAd = null;
                AppLogger.logWithTag(tag, adError.toString());
            }
        });
    }

    public boolean isInterstitialLoaded() {
        return interstitialAd != null;
    }

    public void showInterstitial() {
        if (interstitialAd != null) {
            // The field is cleared before show, so a second call made while this ad is up finds
            // nothing and cannot show the same ad again.
            InterstitialAd ad = interstitialAd;
            interstitialAd = null;
            ad.show(activity);
        }
    }
}
