package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK, under the short names that the app calls: it
 * loads no ads, and each load reports a failure to its listener. The banner's listener.
 */
public interface d {

    void a(a_2 ad);

    void a(a_2 ad, c error);

    void b(a_2 ad);

    void c(a_2 ad);
}
