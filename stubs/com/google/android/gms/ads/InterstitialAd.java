/*
 * Stand-in for Google Mobile Ads (not served here): there is no ad network, so an ad never loads,
 * isLoaded() and isLoading() stay false and the callers go on without one. See README.md.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private static final String TAG = "PlayServicesStandIn";

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest adRequest) {
        Log.d(TAG, "loadAd: no ad network, nothing loaded");
    }

    public boolean isLoaded() {
        return false;
    }

    public boolean isLoading() {
        return false;
    }

    public void show() {
    }
}
