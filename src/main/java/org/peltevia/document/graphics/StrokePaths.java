package org.peltevia.document.graphics;

import android.graphics.Path;

/**
 * Rebuilds a stroke's path from its x,y pairs the way android.gesture.GestureStroke smooths it:
 * quadratic segments through the midpoints of points at least 3 px apart.
 */
public class StrokePaths {

    private static final float TOUCH_TOLERANCE = 3;

    public static Path toPath(float[] points) {
        Path path = new Path();
        float lastX = 0, lastY = 0;
        for (int i = 0; i + 1 < points.length; i += 2) {
            float x = points[i];
            float y = points[i + 1];
            if (i == 0) {
                path.moveTo(x, y);
            } else if (Math.abs(x - lastX) >= TOUCH_TOLERANCE || Math.abs(y - lastY) >= TOUCH_TOLERANCE) {
                path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
            } else {
                continue;
            }
            lastX = x;
            lastY = y;
        }
        return path;
    }
}
