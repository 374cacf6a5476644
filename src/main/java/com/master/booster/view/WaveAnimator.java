/*
 * Drives a WaveView through its level and shift properties with two ObjectAnimators started
 * together: one 1.5 s rise and a 2 s flow that repeats without end. An attach-state listener
 * cancels the flow when the view is detached, while the rise ends by itself.
 */
package com.master.booster.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

/**
 * Raises a WaveView from empty to the given level (0..1) and keeps its wave flowing until the view
 * leaves the window.
 */
public class WaveAnimator {
    private final WaveView waveView;
    private final float level;

    public WaveAnimator(WaveView waveView, float level) {
        this.waveView = waveView;
        this.level = level;
    }

    public void start() {
        // ObjectAnimator finds setLevel by the name "level", so renaming WaveView's setter breaks
        // this without a compile error.
        ObjectAnimator rise = ObjectAnimator.ofFloat(waveView, "level", 0f, level);
        rise.setDuration(1500);
        rise.setInterpolator(new DecelerateInterpolator());

        // shift runs 0 to 1 and starts over at 0; a phase of 1 draws the same sine as 0, so the
        // restart shows no jump.
        final ObjectAnimator flow = ObjectAnimator.ofFloat(waveView, "shift", 0f, 1f);
        flow.setDuration(2000);
        flow.setRepeatCount(ValueAnimator.INFINITE);
        flow.setInterpolator(new LinearInterpolator());

        waveView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // The repeating animation would otherwise keep updating the detached view; the
                // listener then removes itself, so it fires only once.
                flow.cancel();
                v.removeOnAttachStateChangeListener(this);
            }
        });
        rise.start();
        flow.start();
    }
}
