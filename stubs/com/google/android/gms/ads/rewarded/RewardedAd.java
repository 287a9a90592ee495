// Stand-in for the Google Mobile Ads SDK, which the registry does not serve: every load succeeds at
// once and the video is closed before its end (dismissed, no reward), unless a test sets
// loadError or grantsReward.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {

    /** Only tests set these: an error for the next loads, and a video watched to its end. */
    public static LoadAdError loadError = null;
    public static boolean grantsReward = false;
    private FullScreenContentCallback callback;

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback loadCallback) {
        if (loadError != null)
            loadCallback.onAdFailedToLoad(loadError);
        else
            loadCallback.onAdLoaded(new RewardedAd());
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /**
     * All callbacks run before show returns, in showed, reward, dismissed order; the real SDK
     * calls them as the user watches and closes the ad.
     */
    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        if (callback != null)
            callback.onAdShowedFullScreenContent();
        if (grantsReward)
            rewardListener.onUserEarnedReward(new RewardItem() {
            });
        if (callback != null)
            callback.onAdDismissedFullScreenContent();
    }
}
