/*
 * Follows the launch path from the manifest's launcher intent to ChancheLagaWan and checks its
 * 1000 ms animation on lv_loading and its fullscreen window. With the interstitial ad reporting no
 * fill, nothing may start until that report arrives. After the report the splash must finish and
 * start ChancheLagaTu.
 */
package com.welvevan.livetvindonesia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.WindowManager;

import com.google.android.gms.ads.InterstitialAd;

import host.Host;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void splashAnimatesThenOpensTheGridWhenTheAdIsNotFilled() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(ChancheLagaWan.class.getName(), launch.getComponent().getClassName());
        // Taken before create, so that the moment of the ad request can be worked out from it.
        long created = SystemClock.uptimeMillis();
        ActivityController<ChancheLagaWan> controller = Robolectric.buildActivity(ChancheLagaWan.class, launch).create();
        ChancheLagaWan splash = controller.get();
        assertEquals(1000, splash.findViewById(R.id.lv_loading).getAnimation().getDuration());
        assertNotEquals(0, splash.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        controller.start().postCreate(null).resume().visible();

        // The ad is requested 2000 ms after the splash is made and reports no fill after its wait.
        long beforeNoFill = created + 2000 + InterstitialAd.NO_FILL_DELAY_MILLIS - 1 - SystemClock.uptimeMillis();
        // The ad is requested at created + 2000 ms and no fill arrives 1000 ms later, at created +
        // 3000 ms. If no time has passed since create, the looper idles for 2999 ms and stops 1 ms
        // short of the report, so nothing may have started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(beforeNoFill));
        assertNull(Host.nextStarted());
        assertFalse(splash.isFinishing());

        // runUntil then moves the clock on in 10 ms steps past the no-fill moment, after which the
        // splash must finish.
        Host.runUntil(splash::isFinishing);
        assertEquals(ChancheLagaTu.class.getName(), Host.nextStarted().getComponent().getClassName());
    }
}
