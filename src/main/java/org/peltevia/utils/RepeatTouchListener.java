/*
 * Calls onRepeat over and over while a view is held down. ACTION_DOWN creates a Handler and posts
 * this Runnable; run calls onRepeat and posts itself again; ACTION_UP or ACTION_CANCEL removes the
 * pending post. The handler field acts as the pressed flag, and nextDelay shortens the gap between
 * repeats by step.
 */
package org.peltevia.utils;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

public abstract class RepeatTouchListener implements View.OnTouchListener, Runnable {

    private static final String TAG = RepeatTouchListener.class.getSimpleName();

    private static final long DEFAULT_DELAY = 200;
    private static final long MIN_DELAY = 50;

    public abstract void onRepeat(View v);

    private View view;
    private Handler handler;
    private long delay = DEFAULT_DELAY;
    private long startDelay = DEFAULT_DELAY;
    /**
     * The default of -1 disables stepping, so nextDelay falls straight to MIN_DELAY.
     */
    private long step = -1;

    /**
     * The paths that break return false and leave the event to other handlers. A DOWN while
     * already repeating, or an UP with nothing pending, returns true.
     */
    public boolean onTouch(View v, MotionEvent event) {
        view = v;
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (handler == null) {
                    handler = new Handler();
                    handler.postDelayed(this, nextDelay());
                    break;
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Resets to the start delay given by setDelay, else DEFAULT_DELAY.
                delay = startDelay;
                if (handler != null) {
                    handler.removeCallbacks(this);
                    handler = null;
                    break;
                }
                return true;
            default:
                break;
        }
        return false;
    }

    public void run() {
        onRepeat(view);
        // Re-posts itself, so repeats continue until ACTION_UP or ACTION_CANCEL removes the callback.
        handler.postDelayed(this, nextDelay());
    }

    /**
     * 计算延时
     * @return 延时时间
     */

    public long nextDelay() {
        // Example: after setDelay(200) and setStep(60), the waits are 140, 80, then 20 (since 80 >
        // 50, step is subtracted again), then 50 from then on. With step left at -1, every wait,
        // the first one included, is MIN_DELAY.
        if (step > 0 && delay > MIN_DELAY) {
            delay -= step;
        } else {
            delay = MIN_DELAY;
        }
        return delay;
    }

    /**
     * 设置起始延时
     * @param delay
     */

    public void setDelay(long delay) {
        // Sets both the current delay and the value that UP or CANCEL restores.
        this.delay = delay;
        this.startDelay = delay;
    }

    /**
     * 设置延时间隔
     * @param step
     */

    public void setStep(long step) {
        this.step = step;
    }
}
