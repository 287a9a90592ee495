// Stand-in for the Google Mobile Ads SDK, which the registry does not serve: a loaded banner is a
// plain grey box with the word "Ad".
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The real AdView is a ViewGroup holding the loaded ad, not a TextView.
 */
public class AdView extends TextView {

    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    /** No ad service is reached, so the unit id is not used. */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void loadAd(AdRequest request) {
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.DKGRAY);
        setBackgroundColor(Color.LTGRAY);
        setMinHeight((int) (adSize.getHeight() * getResources().getDisplayMetrics().density));
    }
}
