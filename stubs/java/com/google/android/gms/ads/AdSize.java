// Stand-in for Google Mobile Ads: no ad service is reachable here, so every load fails with no fill.
package com.google.android.gms.ads;

public class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
