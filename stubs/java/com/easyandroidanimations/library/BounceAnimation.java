// Stand-in for the easyandroidanimations library's bounce animation, which no registry serves
// (stubs/, see README): the view drops by the distance and bounces back into place.
package com.easyandroidanimations.library;

import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;

public class BounceAnimation {

    private final View view;
    private float distance;
    private long duration;

    public BounceAnimation(View view) {
        this.view = view;
    }

    /** Sets the bounce distance in pixels. */
    public BounceAnimation setBounceDistance(float distance) {
        this.distance = distance;
        return this;
    }

    /** Sets the duration in ms. */
    public BounceAnimation setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    /** Runs the bounce on the view. */
    public void animate() {
        TranslateAnimation bounce = new TranslateAnimation(0, 0, -distance, 0);
        bounce.setInterpolator(new BounceInterpolator());
        bounce.setDuration(duration);
        view.startAnimation(bounce);
    }
}
