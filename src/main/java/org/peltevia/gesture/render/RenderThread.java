/*
 * Runs a Looper on its own thread so that renderers and other tasks can be posted to it. run
 * creates the Handler under the thread's lock and notifies, while getHandler waits on that lock
 * until the handler exists. getHandler returns null before start() and after the thread ends, so
 * post, cancelRender and quitLooper need the thread to be running.
 */
package org.peltevia.gesture.render;

import android.annotation.TargetApi;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.peltevia.utils.DeviceUtils;

public class RenderThread extends Thread {
    private static final String TAG = RenderThread.class.getSimpleName();
    private Handler handler;

    public RenderThread() {
        setName(TAG);
    }

    public void post(Runnable task) {
        getHandler().post(task);
    }

    @TargetApi(18)
    public void quitLooper() {
        Looper looper = getHandler().getLooper();
        if (DeviceUtils.hasJellyBeanMr2()) {
            // quitSafely still runs messages that are already due; quit drops all pending ones.
            looper.quitSafely();
        } else {
            looper.quit();
        }
    }

    public Handler getHandler() {
        if (!isAlive()) {
            return null;
        }
        synchronized (this) {
            while (isAlive() && handler == null) {
                try {
                    wait();
                } catch (InterruptedException e) {

                }
            }
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        synchronized (this) {
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                }
            };
            notifyAll();
        }
        Looper.loop();
    }

    public void cancelRender(PageRenderer renderer) {
        getHandler().removeCallbacks(renderer);
    }

}
