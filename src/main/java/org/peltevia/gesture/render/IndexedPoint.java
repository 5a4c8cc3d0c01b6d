/*
 * Holds a mutable pair of an int index and an Android PointF; both can be replaced through setters
 * after construction, and the PointF is kept as passed in.
 */
package org.peltevia.gesture.render;

import android.graphics.PointF;

public class IndexedPoint {

    private int index;
    private PointF point;

    public IndexedPoint(int index, PointF point) {
        this.index = index;
        this.point = point;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public PointF getPoint() {
        return point;
    }

    public void setPoint(PointF point) {
        this.point = point;
    }
}
