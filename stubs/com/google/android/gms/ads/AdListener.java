// Stand-in for Google Mobile Ads' AdListener: onAdClosed() is called when a shown ad
// is closed.
package com.google.android.gms.ads;

/**
 * Only onAdClosed is declared; the Google Mobile Ads AdListener also has onAdLoaded, onAdOpened
 * and other callbacks.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }
}
