// Stand-in for the ad service's interstitial ad (stubs/, see README). There is no ad network
// here, so no ad is ever filled: each load ends after a fixed wait that stands for the network
// round trip, on the main thread, in onAdFailedToLoad(ERROR_CODE_NO_FILL) to the listener set at
// that moment.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    /** The wait before a load reports no fill. */
    public static final long NO_FILL_DELAY_MILLIS = 1000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdListener adListener;
    private int loadsRunning;

    public InterstitialAd(Context context) {
    }

    /**
     * Here the id is dropped and loadAd never checks it, whereas the real InterstitialAd throws
     * IllegalStateException from loadAd when no ad unit id was set.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        loadsRunning++;
        mainHandler.postDelayed(new Runnable() {
            public void run() {
                loadsRunning--;
                if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        }, NO_FILL_DELAY_MILLIS);
    }

    /** Whether an ad is loaded: never. */
    public boolean isLoaded() {
        return false;
    }

    /** Whether a load is running. */
    public boolean isLoading() {
        return loadsRunning > 0;
    }

    /** Shows the loaded ad; none is ever loaded, so nothing shows. */
    public void show() {
    }
}
