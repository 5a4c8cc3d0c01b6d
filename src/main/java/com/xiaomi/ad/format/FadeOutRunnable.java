/*
 * Fades the splash container from fully opaque to transparent over 250 ms and hands cleanup to
 * FadeOutListener when the animation ends.
 */
package com.xiaomi.ad.format;

import android.view.animation.AlphaAnimation;

class FadeOutRunnable implements Runnable {
    final SplashAd splash;

    FadeOutRunnable(SplashAd splashAd) {
        this.splash = splashAd;
    }

    @Override
    public void run() {
        // If starting the animation fails, the exception is swallowed and FadeOutListener never
        // runs.
        try {
            AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
            fadeOutAnimation.setDuration(250L);
            fadeOutAnimation.setAnimationListener(new FadeOutListener(this));
            splash.container.startAnimation(fadeOutAnimation);
        } catch (Exception e) {
        }
    }
}
