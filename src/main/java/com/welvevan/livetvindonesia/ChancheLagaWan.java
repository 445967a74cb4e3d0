/*
 * Acts as a splash screen that bounces a loading layout, waits delayMillis, then loads an
 * interstitial and moves on to ChancheLagaTu. The listener attached in the delayed runnable is the
 * only way forward. A load shows the ad; closing it, or a failed load, starts ChancheLagaTu and
 * finishes this screen so back does not return here.
 */
package com.welvevan.livetvindonesia;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.easyandroidanimations.library.BounceAnimation;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class ChancheLagaWan extends AppCompatActivity {

    private InterstitialAd interstitial;

    private LinearLayout loadingLayout;

    /**
     * Wait in milliseconds, here 2000, before the listener is attached and the interstitial load
     * begins.
     */
    private final int delayMillis = 2000;

    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MobileAds.initialize(this, getString(R.string.ads_SDK));
        // Create an ad.
        interstitial = new InterstitialAd(this);
        // Uses a different ad unit string resource from the other screens.
        interstitial.setAdUnitId(getString(R.string.ads_I));

        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Must come before setContentView, which follows on the next line but one.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.chanchelagawan);

        loadingLayout = (LinearLayout) findViewById(R.id.lv_loading);

        // Bounces the loading layout 80 units over 1000 ms while the ad wait runs.
        new BounceAnimation(loadingLayout).setBounceDistance(80.0f).setDuration(1000L).animate();

        Handler handler = new Handler();
        // The listener is attached only after delayMillis, so ad callbacks that fire before then
        // would not be seen by it; the load starts only once it is attached.
        handler.postDelayed(new Runnable() {

            public void run() {
                interstitial.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // In onAdLoaded the ad already counts as loaded, so the guard skips a new
                        // request and show displays the ad that just arrived.
                        if (!interstitial.isLoading() && !interstitial.isLoaded()) {
                            AdRequest adRequest = new AdRequest.Builder().build();
                            interstitial.loadAd(adRequest);
                        }

                        interstitial.show();
                    }

                    // Without this path the screen would stay on the loading animation whenever no
                    // ad loads, so failure goes forward the same way as a close.
                    public void onAdFailedToLoad(final int errorCode) {
                        final Intent i = new Intent(ChancheLagaWan.this, ChancheLagaTu.class);
                        startActivity(i);
                        finish();
                    }
                    public void onAdOpened() {
                    }
                    // Reached after the user dismisses the ad. finish keeps this splash off the
                    // back stack.
                    public void onAdClosed() {
                        final Intent i = new Intent(ChancheLagaWan.this, ChancheLagaTu.class);
                        startActivity(i);
                        finish();
                    }
                    public void onAdLeftApplication() {
                    }
                });

                // Begin loading your interstitial.
                interstitial.loadAd(adRequest);
            }
        }, delayMillis);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
