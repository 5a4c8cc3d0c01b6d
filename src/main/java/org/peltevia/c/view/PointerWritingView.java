/*
 * Tracks which rectangular regions the pen visits and queues finished gestures for delayed
 * dispatch to the renderer. Touch-down and touch-move record visited rect indices. Touch-up queues
 * a clone of the gesture with those indices and schedules DispatchRunnable after writeFinishTime.
 * A new touch-down drops the newest queued entry and cancels the pending dispatch, so writing
 * again in time extends the same gesture. Moving to another region can instead flush the current
 * gesture at once and reset. Dispatch turns the oldest queued gesture and its visited rects into a
 * GestureInfo for setGestureResult.
 */
package org.peltevia.c.view;

import android.content.Context;
import android.gesture.Gesture;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;

import org.peltevia.gesture.GestureInfo;
import org.peltevia.render.GestureRenderer;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public abstract class PointerWritingView extends BaseWritingView {
    private static final String TAG = PointerWritingView.class.getSimpleName();
    /**
     * Copied into each GestureInfo on dispatch.
     */
    protected int patchLines;
    protected boolean splitEnabled = false;
    protected float downX;
    protected float downY;
    /**
     * Empty by default, in which case findRegion always returns -1 and dispatch finds no bounds.
     */
    protected RectF[] rects = new RectF[0];
    protected List<Integer> regionIndices = new ArrayList<Integer>();
    /**
     * -1 means the touch lies outside every rect.
     */
    protected int currentRegion = -1;
    /**
     * new Handler() binds to the constructing thread's Looper, so dispatchTask runs on that
     * thread, the same one that handles touches.
     */
    private Handler handler = new Handler();
    private Runnable dispatchTask = new DispatchRunnable();
    protected int lastRegion = -1;
    /**
     * Entries are added at the tail; dispatch takes from the head, while touch-down removes from
     * the tail.
     */
    protected ArrayDeque<PendingGesture> pendingGestures = new ArrayDeque<PendingGesture>();
    protected boolean autoClear = false;
    protected boolean widthEnabled = false;

    public PointerWritingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PointerWritingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PointerWritingView(Context context, Class<? extends GestureRenderer> clazz) {
        super(context, clazz);
    }

    @Override
    public void draw(Canvas canvas) {
        // The base view draws first so the lines appear on top.
        super.draw(canvas);
        if(isInEditMode()) {
            return;
        }

        if(strokeLines != null) {
            canvas.drawLines(strokeLines, strokePaint);
        }

        if(guideLines != null) {
            canvas.drawLines(guideLines, guidePaint);
        }

        if(ruleLines != null) {
            canvas.drawLines(ruleLines, rulePaint);
        }
    }

    @Override
    protected void onTouchDown(TouchSurface view, MotionEvent event) {
        downX = event.getX();
        downY = event.getY();

        // Drops the entry the previous touch-up queued and cancels its delayed dispatch. onTouchUp
        // leaves the gesture and region list in place, so the next touch-up queues the combined
        // writing instead.
        pendingGestures.pollLast();
        handler.removeCallbacks(dispatchTask);
        this.currentRegion = findRegion(event);
        // Parsed as (autoClear && last != current) || (visited && last != current). For example,
        // with autoClear off, visited [0, 1] and last 1, touching down in 0 flushes because 0 is
        // visited and differs from 1; touching down in 2 doesn't flush and just adds 2.
        if(autoClear && this.lastRegion != this.currentRegion || this.regionIndices.contains(this.currentRegion) && this.lastRegion != this.currentRegion) {
            // The gesture is cloned and the index list copied because reset below clears both.
            enqueueGesture((Gesture)getGesture().clone(), new ArrayList<Integer>(this.regionIndices));
            // Posted with no delay, so the flushed gesture is dispatched once the current event
            // handling returns.
            handler.post(dispatchTask);
            reset();
            this.lastRegion = this.currentRegion;
        }

        // Keeps each region once, in visit order; -1 is recorded too when the touch is outside
        // every rect.
        if(!this.regionIndices.contains(this.currentRegion)) {
            this.regionIndices.add(this.currentRegion);
        }
    }

    @Override
    protected void onTouchMove(TouchSurface view, MotionEvent event) {
        this.currentRegion = findRegion(event);
        if(!this.regionIndices.contains(this.currentRegion)) {
            this.regionIndices.add(this.currentRegion);
        }
    }

    @Override
    protected void onTouchCancel(TouchSurface view, MotionEvent event) {

    }

    @Override
    protected void onTouchUp(TouchSurface view, MotionEvent event) {
        // The region under the finger when it lifts, compared against on the next touch-down.
        this.lastRegion = findRegion(event);
        enqueueGesture((Gesture)getGesture().clone(), new ArrayList<Integer>(this.regionIndices));
        // A touch-down within writeFinishTime cancels this dispatch through removeCallbacks.
        handler.postDelayed(dispatchTask, this.writeFinishTime);
    }

    public void setAutoClear(boolean value) {
        autoClear = value;
    }

    public boolean isAutoClear() {
        return autoClear;
    }

    private class PendingGesture {
        private Gesture gesture;
        private List<Integer> indices;

        public Gesture getGesture() {
            return gesture;
        }

        public void setGesture(Gesture gesture) {
            this.gesture = gesture;
        }

        public List<Integer> getIndices() {
            return indices;
        }

        public void setIndices(List<Integer> indices) {
            this.indices = indices;
        }
    }

    private boolean enqueueGesture(Gesture gesture, List<Integer> indices) {
        PendingGesture pg = new PendingGesture();
        pg.setGesture(gesture);
        pg.setIndices(indices);
        return pendingGestures.add(pg);
    }

    /**
     * Returns the index of the first rect containing the point, so the lower index wins where
     * rects overlap; -1 when none contains it.
     */
    protected int findRegion(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        for(int i = 0, c = rects.length; i < c; i++) {
            if(rects[i].contains(x, y)) {
                return i;
            }
        }
        return -1;
    }

    private void reset() {
        regionIndices.clear();
        // Starts a fresh Gesture and clears the current region, but lastRegion is kept for the
        // next touch-down comparison.
        setGesture(new Gesture());
        currentRegion = -1;
        invalidate();
    }

    private class DispatchRunnable implements Runnable {
        @Override
        public void run() {
            // Takes the oldest queued entry; an empty queue does nothing.
            PendingGesture pending = pendingGestures.poll();
            if(pending != null) {
                Gesture gesture = pending.getGesture();
                List<Integer> indices = pending.getIndices();
                int strokesCount = gesture.getStrokesCount();
                // A gesture with no strokes isn't sent, but reset still runs.
                if(strokesCount > 0) {
                    List<RectF> bounds = new ArrayList<RectF>();
                    for(Integer regionIndex : indices) {
                        int i = regionIndex;
                        // Skips -1 and any index beyond the current rects, keeping visit order.
                        if (i >= 0 && i < rects.length) {
                            bounds.add(rects[i]);
                        }
                    }

                    if (bounds.size() == 0) {
                        // Returns without reset when no visited index maps to a rect, leaving the
                        // view's gesture and region list as they were.
                        return;
                    }

                    GestureInfo gestureInfo = new GestureInfo();

                    // Cloned again so the renderer gets its own copy, separate from the queued
                    // one.
                    gestureInfo.setGesture((Gesture) gesture.clone());
                    gestureInfo.setBounds(bounds);
                    gestureInfo.setEnabled(splitEnabled);
                    gestureInfo.setPatchLines(patchLines);
                    gestureInfo.setScale(fontScale);
                    gestureInfo.setStrokeSize(fontStrokeSize);

                    setGestureResult(gestureInfo);
                }
                // Clears the view's live gesture and region list after each non-empty queued entry
                // is handled.
                reset();
            }
        }
    }
}
