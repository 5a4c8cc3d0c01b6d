/*
 * Plain holder of per-gesture settings and data: a gesture, its bounding rectangles, an enabled
 * flag, a scale, a stroke size and a line count, all read and written through getters and setters
 * with no checks.
 */
package org.peltevia.gesture;

import android.gesture.Gesture;
import android.graphics.RectF;

import java.util.List;

/**
 * Information linked with a Gesture.
 */
public class GestureInfo {
    /**
     * New instances start disabled, at scale 1 and with no stroke size.
     */
    protected boolean enabled = false;

    /**
     * Defaults to 0 until setPatchLines is called.
     */
    protected int patchLines;

    protected float scale = 1.0f;

    private Gesture gesture;

    private List<RectF> bounds;

    /**
     * Starts at -1, which selects the default stroke width.
     */
    protected int strokeSize = -1;

    public int getStrokeSize() {
        return strokeSize;
    }

    public void setStrokeSize(int strokeSize) {
        this.strokeSize = strokeSize;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getPatchLines() {
        return patchLines;
    }

    public void setPatchLines(int patchLines) {
        this.patchLines = patchLines;
    }

    public Gesture getGesture() {
        return gesture;
    }

    public void setGesture(Gesture gesture) {
        this.gesture = gesture;
    }

    public List<RectF> getBounds() {
        return bounds;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show through getBounds.
     */
    public void setBounds(List<RectF> bounds) {
        this.bounds = bounds;
    }
}
