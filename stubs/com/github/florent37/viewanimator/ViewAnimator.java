/*
 * Stand-in for the unserved com.github.florent37:viewanimator library: animate(view).shake()
 * .interpolator(..).duration(ms).start() shakes the view sideways.
 */
package com.github.florent37.viewanimator;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Interpolator;

public class ViewAnimator {
    private final ObjectAnimator animator;

    private ViewAnimator(View view) {
        animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0);
    }

    public static ViewAnimator animate(View view) {
        return new ViewAnimator(view);
    }

    public ViewAnimator shake() {
        animator.setFloatValues(0, 25, -25, 25, -25, 15, -15, 6, -6, 0);
        return this;
    }

    public ViewAnimator interpolator(Interpolator interpolator) {
        animator.setInterpolator(interpolator);
        return this;
    }

    public ViewAnimator duration(long duration) {
        animator.setDuration(duration);
        return this;
    }

    public void start() {
        animator.start();
    }
}
