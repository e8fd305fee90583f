package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads: it loads no ads, and each load reports a failure to its listener.
 */
public class AdRequest {

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
