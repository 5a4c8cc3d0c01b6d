/*
 * Animates a FrameLayout used as a floating button out of and into view. From Ice Cream Sandwich
 * on, it scales and fades through ViewCompat; older versions run the fab_out and fab_in XML
 * animations for 200 ms. Hide sets the view GONE when its animation ends, and show makes the view
 * VISIBLE before animating. The animating flag, read through getAnimating, is set only by hide's
 * listeners, so it is true only while a hide runs.
 */
package org.peltevia.yicihuiyou.utils;

import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import org.peltevia.yicihuiyou.R;

/**
 * 处理FAB动画的类
 */
public class FabAnimator {

    /**
     * 用来描述动画的一些特性
     */
    private static final Interpolator INTERPOLATOR = new FastOutSlowInInterpolator();

    /**
     * 用来标识动画是否正在执行
     */
    private boolean animating = false;

    /**
     * 判断FAB是否正在动画执行中
     */
    public boolean getAnimating() {
        return animating;
    }

    /**
     * 隐藏浮动菜单按钮
     * @param fab
     */
    public void hide(final FrameLayout fab) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Scales both axes and alpha to 0 on a hardware layer, and tracks start, cancel and
            // end through the listener.
            ViewCompat.animate(fab).scaleX(0f).scaleY(0f).alpha(0f).setInterpolator(INTERPOLATOR)
                    .withLayer().setListener(new ViewPropertyAnimatorListener() {
                @Override
                public void onAnimationStart(View view) {
                    animating = true;
                }

                @Override
                public void onAnimationCancel(View view) {
                    // A cancelled hide clears the flag but leaves the view visible.
                    animating = false;
                }

                @Override
                public void onAnimationEnd(View view) {
                    animating = false;
                    // Hidden only once the animation finishes, so the shrink is seen first.
                    view.setVisibility(View.GONE);
                }
            }).start();
        } else {
            Animation out = AnimationUtils.loadAnimation(fab.getContext(), R.anim.fab_out);
            out.setInterpolator(INTERPOLATOR);
            out.setDuration(200);
            out.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Same end state as the newer path: the flag clears and the view is GONE.
                    animating = false;
                    fab.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            fab.startAnimation(out);
        }
    }

    /**
     * 显示浮动菜单按钮
     * @param fab
     */
    public void show(final FrameLayout fab) {
        // Must come first: a view left GONE by hide would not show the animation.
        fab.setVisibility(View.VISIBLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // ViewCompat keeps a view's listener across animations, so setListener(null) stops
            // hide's listener from setting the view GONE when this show ends.
            ViewCompat.animate(fab).scaleX(1f).scaleY(1f).alpha(1f)
                    .setInterpolator(INTERPOLATOR).withLayer().setListener(null).start();
        } else {
            Animation in = AnimationUtils.loadAnimation(fab.getContext(), R.anim.fab_in);
            in.setDuration(200);
            in.setInterpolator(INTERPOLATOR);
            fab.startAnimation(in);
        }
    }
}
