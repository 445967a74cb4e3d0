// Stand-in for the ad service's banner view (stubs/, see README): an empty view, as no ad is
// ever filled.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No ad network answers, so the banner stays empty. */
    public void loadAd(AdRequest request) {
    }

    /** Destroys the banner: it holds nothing. */
    public void destroy() {
    }
}
