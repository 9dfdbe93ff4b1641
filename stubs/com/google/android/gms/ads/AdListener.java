/*
 * Stand-in for Google Mobile Ads (not served here): no ad network, so no ad ever loads and none of
 * these events comes. See README.md.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
