package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads: it loads no ads, and each load reports a failure to its listener.
 */
public class VideoOptions {

    public static class Builder {

        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
