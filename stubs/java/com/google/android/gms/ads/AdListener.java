// Stand-in for the ad service's listener (stubs/, see README): each callback is empty.
package com.google.android.gms.ads;

public abstract class AdListener {

    /** An ad has loaded. */
    public void onAdLoaded() {
    }

    /** An ad was opened. */
    public void onAdOpened() {
    }

    /** An ad was closed. */
    public void onAdClosed() {
    }

    /** An ad made the user leave the app. */
    public void onAdLeftApplication() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
