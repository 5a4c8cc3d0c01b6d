package org.peltevia.yicihuiyou.utils;

import android.os.Build;
import android.support.v4.view.aq;
import android.support.v4.view.bt;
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
    private static final Interpolator INTERPOLATOR = new android.support.v4.view.b.b_2();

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
     * @param mFab
     */
    public void hide(final FrameLayout mFab) {
        if (Build.VERSION.SDK_INT >= 14) {
            aq.A(mFab).k(0f).m(0f).a(0f).a(INTERPOLATOR)
                    .f().a(new bt() {
                @Override
                public void a(View view) {
                    animating = true;
                }

                @Override
                public void c(View view) {
                    animating = false;
                }

                @Override
                public void b(View view) {
                    animating = false;
                    view.setVisibility(View.GONE);
                }
            }).e();
        } else {
            Animation out = AnimationUtils.loadAnimation(mFab.getContext(), R.anim.fab_out);
            out.setInterpolator(INTERPOLATOR);
            out.setDuration(200);
            out.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animating = false;
                    mFab.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            mFab.startAnimation(out);
        }
    }

    /**
     * 显示浮动菜单按钮
     * @param mFab
     */
    public void show(final FrameLayout mFab) {

        if (Build.VERSION.SDK_INT >= 14) {
            aq.A(mFab).k(1f).m(1f).a(1f)
                    .a(INTERPOLATOR).f().a((bt) null).e();
        } else {
            Animation in = AnimationUtils.loadAnimation(mFab.getContext(), R.anim.fab_in);
            in.setDuration(200);
            in.setInterpolator(INTERPOLATOR);
            mFab.startAnimation(in);
        }
    }
}
