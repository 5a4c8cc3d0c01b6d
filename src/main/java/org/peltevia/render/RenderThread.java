/*
 * Runs rendering on a background thread with its own Looper and sends results back through one
 * static Handler. requestRender and requestClear post to the worker handler, which run creates and
 * hands over through a one-slot queue, so the first request blocks until the thread has started.
 * Non-null render results travel to resultHandler and then to the callback's onResult. A clear
 * leads to onComplete and then quits the worker looper.
 */
package org.peltevia.render;

import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import org.peltevia.document.element.Element;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

public abstract class RenderThread<Target> extends Thread {
    private static final String TAG = RenderThread.class.getSimpleName();

    /**
     * 将当前处理完成后的渲染结果提交回RenderCallback
     */
    public static final int MSG_RENDER=101;
    /**
     * 从队列中清除所有待处理的渲染任务
     */
    public static final int MSG_CLEAR=102;
    /**
     * 请求RenderThread.callback.onComplete后,
     * 指示workerHandler.looper停止。
     */
    protected static final int MSG_STOP =103;
    /**
     * 将渲染结果投递给callback
     */
    private static final int MSG_RESULT =100;

    private Handler workerHandler;
    /**
     * Created in the static initializer with the no-argument Handler constructor, so it is bound
     * to the Looper of whichever thread first initializes this class; that thread must have a
     * Looper.
     */
    private static Handler resultHandler;

    static {
        resultHandler = new ResultHandler();
    }


    private Paint.FontMetricsInt fontMetrics;


    protected float width;
    protected float height;
    /**
     * Capacity one: run puts the handler once, and the first getWorkerHandler takes it and caches
     * it in workerHandler.
     */
    private ArrayBlockingQueue<Handler> handlerQueue = new ArrayBlockingQueue<Handler>(1);

    protected boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    protected RenderThread() {
        setName(RenderThread.class.getSimpleName());
        // Calls the subclass override before the subclass field initializers have run.
        setSpeed(RenderSpeed.FATEST);
    }

    private Handler getWorkerHandler() {
        // Later calls reuse the cached handler, so only the first one waits on the queue.
        if (workerHandler != null) return workerHandler;
        try {
            workerHandler = handlerQueue.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
            return null;
        }
        return workerHandler;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        Looper.prepare();
        // Created after Looper.prepare so it attaches to this thread's looper.
        workerHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg == null) {
                    super.handleMessage(msg);
                    return;
                }
                Target target = (Target) msg.obj;
                switch (msg.what) {
                    case MSG_RENDER:
                        List<Element> elements = render(target);
                        if (elements != null)
                            resultHandler.obtainMessage(MSG_RESULT, new RenderMessage(RenderThread.this, elements)).sendToTarget();
                        break;
                    case MSG_CLEAR:
                        // A clear is handled in order after the renders already queued, then asks
                        // the result thread to finish.
                        resultHandler.obtainMessage(MSG_STOP, new RenderMessage(RenderThread.this)).sendToTarget();
                        break;
                }
            }
        };
        try {
            // The handler is published only after it exists, so getWorkerHandler blocks until the
            // thread is ready.
            handlerQueue.put(workerHandler);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Looper.loop();
    }

    public void stopLooper() {
        if (workerHandler != null) {
            workerHandler.getLooper().quit();
        }
    }

    /**
     * @return null则表示无需提交渲染结果
     */
    protected abstract List<Element> render(Target target);



    private RenderCallback callback;

    protected void deliverResult(List<Element> results) {
        if (callback != null)
            callback.onResult(results);
    }

    /**
     * Runs on the result thread in reply to a clear: the callback hears onComplete before the
     * worker looper quits, and after that the quit looper no longer accepts messages.
     */
    public void finish() {
        if (callback != null)
            callback.onComplete();
        stopLooper();
    }

    public static void ensureResultLooper() {
        // Touching resultHandler forces class initialization, so calling this early on a looper
        // thread binds results to that thread.
        resultHandler.getLooper();
    }

    public static class ResultHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (msg == null || !(msg.obj instanceof RenderMessage)) {
                super.handleMessage(msg);
                return;
            }
            RenderMessage message = (RenderMessage) msg.obj;
            switch (msg.what) {
                case MSG_RESULT:
                    message.renderThread.deliverResult(message.results);
                    break;
                case MSG_STOP:
                    message.renderThread.finish();
                    break;
            }
        }
    }

    private static class RenderMessage {
        final RenderThread<?> renderThread;
        final List<Element> results;

        RenderMessage(RenderThread<?> renderThread, List<Element> results) {
            this.renderThread = renderThread;
            this.results = results;
        }

        RenderMessage(RenderThread<?> renderThread) {
            this.renderThread = renderThread;
            this.results = null;
        }
    }



    public static interface RenderCallback {
        public abstract void onResult(List<Element> results);

        public abstract void onComplete();
    }


    public void setCallback(RenderCallback callback) {
        this.callback = callback;
    }

    public void requestRender(Target target) {
        getWorkerHandler().obtainMessage(MSG_RENDER, target).sendToTarget();
    }

    /**
     * 从任务队列中清除所有任务，
     */
    public void requestClear() {

        getWorkerHandler().obtainMessage(MSG_CLEAR).sendToTarget();
    }


    /**
     * @param height: 行高
     */
    public void setSize(float width, float height) {
        // Renderers read these as the margin width and line height passed to renderStrokes.
        this.width = width;
        this.height = height;
    }

    public RectF getBounds() {
        return new RectF(0, 0, width, height);
    }

    public static enum RenderSpeed{
        /**
         * PictureGestureRenderer builds labels only when the value is at least NORMAL's.
         */
        FATEST(0),NORMAL(1);
        private int value;

        RenderSpeed(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public abstract void setSpeed(RenderSpeed speed);
    public Paint.FontMetricsInt getFontMetrics() {
        return fontMetrics;
    }

    public void setFontMetrics(Paint.FontMetricsInt fontMetrics) {
        this.fontMetrics = fontMetrics;
    }
}
