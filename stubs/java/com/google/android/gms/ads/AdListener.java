// Stand-in for Google Mobile Ads: no ad service is reachable here, so every load fails with no fill.
package com.google.android.gms.ads;

/**
 * Told how an ad load ends; the app overrides the calls it needs.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
