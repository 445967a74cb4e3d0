// Stand-in for the ad service's SDK entry point (stubs/, see README): there is no ad network here.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /** Set-up of the SDK with the app's ad id: nothing to set up without an ad network. */
    public static void initialize(Context context, String appId) {
    }
}
