/*
 * When the splash fade-out animation ends, empties the splash container and hides it; start and
 * repeat events are ignored.
 */
package com.xiaomi.ad.format;

import android.view.View;
import android.view.animation.Animation;

class FadeOutListener implements Animation.AnimationListener {
    final FadeOutRunnable fadeOut;

    FadeOutListener(FadeOutRunnable fadeOutRunnable) {
        this.fadeOut = fadeOutRunnable;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Views are removed first, then GONE also frees the container's layout space.
        fadeOut.splash.container.removeAllViews();
        fadeOut.splash.container.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
