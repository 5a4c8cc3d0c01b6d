/*
 * Adapts GestureOverlayView to TouchListener. setTouchListener swaps in a single gesture listener
 * that passes each gesture event on, with the surface as the view. The multiple-stroke type, set
 * in every constructor, makes each new stroke join the gesture already on the surface rather than
 * start a new one. clearGesture empties it.
 */
package org.peltevia.c.view;

import android.content.Context;
import android.gesture.GestureOverlayView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The framework's GestureOverlayView collecting every stroke into one Gesture until it is
 * replaced or cleared, with its listener in the form of a TouchListener.
 */
public class TouchSurface extends GestureOverlayView {

    public TouchSurface(Context context) {
        super(context);
        // Each constructor sets the stroke type itself, since none of them calls another.
        setGestureStrokeType(GESTURE_STROKE_TYPE_MULTIPLE);
    }

    public TouchSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGestureStrokeType(GESTURE_STROKE_TYPE_MULTIPLE);
    }

    public TouchSurface(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setGestureStrokeType(GESTURE_STROKE_TYPE_MULTIPLE);
    }

    public void setTouchListener(final TouchListener listener) {
        // Removes every gesture listener, not only one set here, so at most one TouchListener gets
        // events at a time.
        removeAllOnGestureListeners();
        addOnGestureListener(new OnGestureListener() {
            @Override
            public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {
                listener.onTouchDown(TouchSurface.this, event);
            }

            @Override
            public void onGesture(GestureOverlayView overlay, MotionEvent event) {
                // Called for each move event during the gesture.
                listener.onTouchMove(TouchSurface.this, event);
            }

            @Override
            public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {
                listener.onTouchUp(TouchSurface.this, event);
            }

            @Override
            public void onGestureCancelled(GestureOverlayView overlay, MotionEvent event) {
                listener.onTouchCancel(TouchSurface.this, event);
            }
        });
    }

    /**
     * Drops the gesture at once, without fading it out.
     */
    public void clearGesture() {
        clear(false);
    }
}
