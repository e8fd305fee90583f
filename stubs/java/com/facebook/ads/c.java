package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK, under the short names that the app calls: it
 * loads no ads, and each load reports a failure to its listener. The error of a failed load.
 */
public class c {

    final String message;

    c(String message) {
        this.message = message;
    }
}
