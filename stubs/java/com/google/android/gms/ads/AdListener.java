// Stand-in for the ad service's listener (stubs/, see README): each callback is empty.
package com.google.android.gms.ads;

public abstract class AdListener {

    /** An ad has loaded. */
    public void a() {
    }

    /** An ad was opened. */
    public void b() {
    }

    /** An ad was closed. */
    public void c() {
    }

    /** An ad made the user leave the app. */
    public void d() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
