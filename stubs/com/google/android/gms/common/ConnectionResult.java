/*
 * Stand-in for Google Play services (not served here): the stand-in client never fails to connect,
 * so no result is made by it; a failure would have no resolution. See README.md.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult {
    private final int mErrorCode;

    public ConnectionResult(int errorCode) {
        mErrorCode = errorCode;
    }

    public boolean hasResolution() {
        return false;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        throw new IntentSender.SendIntentException("No resolution without Google Play services");
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
