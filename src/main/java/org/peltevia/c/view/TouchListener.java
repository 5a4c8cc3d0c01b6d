/*
 * Callbacks TouchSurface forwards from its gesture listener: down when a gesture starts, move
 * while it goes on, then up or cancel once it stops.
 */
package org.peltevia.c.view;

import android.view.MotionEvent;

/**
 * A TouchSurface's touches, as its gesture grows.
 */
public interface TouchListener {

    void onTouchDown(TouchSurface view, MotionEvent event);

    void onTouchMove(TouchSurface view, MotionEvent event);

    void onTouchUp(TouchSurface view, MotionEvent event);

    void onTouchCancel(TouchSurface view, MotionEvent event);
}
