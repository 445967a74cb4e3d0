// Stand-in for the ad service's ad request (stubs/, see README): it carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

    /** The error code of a load that found no ad to fill. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {

        /** Builds the request. */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
