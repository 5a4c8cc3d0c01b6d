/*
 * Holds a cubic Bezier curve as four TimedPoint references and evaluates it. set refills an
 * existing instance and returns it, and length approximates the arc length by sampling bezier on
 * each axis.
 */
package org.peltevia.utils;

public class CubicBezier {
    public TimedPoint start;
    public TimedPoint control1;
    public TimedPoint control2;
    public TimedPoint end;

    public CubicBezier(TimedPoint startPoint, TimedPoint control1, TimedPoint control2, TimedPoint endPoint) {
        this.start = startPoint;
        this.control1 = control1;
        this.control2 = control2;
        this.end = endPoint;
    }

    public CubicBezier() {

    }

    public CubicBezier set(TimedPoint startPoint, TimedPoint control1, TimedPoint control2, TimedPoint endPoint) {
        this.start = startPoint;
        this.control1 = control1;
        this.control2 = control2;
        this.end = endPoint;
        return this;
    }

    /**
     * Samples t = 0, 0.1, ..., 1 (11 points) and sums the 10 straight chords between them. By the
     * triangle inequality the result is at most the true arc length, and it falls short on
     * strongly curved segments.
     */
    public float length() {
        int steps = 10;
        float length = 0;
        double cx, cy, px = 0, py = 0;
        for (int i = 0; i <= steps; i++) {
            float t = (float)i / steps;
            cx = bezier(t, start.x, control1.x, control2.x, end.x);
            cy = bezier(t, start.y, control1.y, control2.y, end.y);
            if (i > 0) {
                double xdiff = cx - px;
                double ydiff = cy - py;
                length += Math.sqrt(xdiff * xdiff + ydiff * ydiff);
            }
            px = cx;
            py = cy;
        }
        return length;
    }

    /**
     * Bernstein form of one coordinate. It returns p0 at t = 0 and p3 at t = 1, while p1 and p2
     * only pull the curve toward themselves.
     */
    public double bezier(float t, float p0, float p1, float p2, float p3) {
        return p0 * (1.0 - t) * (1.0 - t) * (1.0 - t) + p1 * 3.0 * (1.0 - t) * (1.0 - t) * t
                + p2 * 3.0 * (1.0 - t) * t * t + p3 * t * t * t;
    }
}
