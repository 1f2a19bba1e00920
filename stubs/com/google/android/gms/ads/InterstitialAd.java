// Stand-in for Google Mobile Ads' interstitial: it reaches no ad server, so no ad is ever loaded
// (isLoaded() answers false) and show() has nothing to show.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * The listener is dropped, so onAdClosed is never called, unlike Google Mobile Ads, which
     * calls it when a shown ad is closed.
     */
    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
        Log.i("InterstitialAd", "requested for " + adUnitId + "; no ad server in this build");
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
