// Stand-in for Google Mobile Ads: no ad service is reachable here, so every load fails with no fill.
package com.google.android.gms.ads;

/**
 * An ad request; it carries nothing, since no ad service answers it.
 */
public class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
