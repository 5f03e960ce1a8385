package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

/**
 * Stand-in for the Mobile Ads banner: there is no ad service here, so a load fails, is logged,
 * and the banner stays an empty view.
 */
public class AdView extends View {
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        setMinimumHeight(adSize.height);
    }

    /** Only as high as the ad size asks: an empty banner takes no more room. */
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec), resolveSize(getSuggestedMinimumHeight(), heightSpec));
    }

    public void loadAd(AdRequest request) {
        Log.d("AdView", "onAdFailedToLoad: " + new LoadAdError("no ad service for " + adUnitId));
    }
}
