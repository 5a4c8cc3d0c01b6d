/*
 * Computes Bezier control points that smooth a polyline through consecutive points. The
 * smoothCurve overloads take four points and return, as x,y pairs, the two control points for the
 * segment from the second point to the third. controlPoints takes three points and returns the
 * control points on either side of the middle one.
 */
package org.peltevia.utils;

import android.graphics.PointF;

public class CurveSmoother {

    public static float[] smoothCurve(
        double curve,
        float x1,
        float y1,
        float x2,
        float y2,
        float x3,
        float y3,
        float x4,
        float y4) {
        double[] verticesTest = new double[4];
        double Ax = (x1 + x2) / 2;
        double Ay = (y1 + y2) / 2;
        double Bx = (x2 + x3) / 2;
        double By = (y2 + y3) / 2;

        double a = Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
        double b = Math.sqrt((x3 - x2) * (x3 - x2) + (y3 - y2) * (y3 - y2));
        double c = Math.sqrt((x4 - x3) * (x4 - x3) + (y4 - y3) * (y4 - y3));
        // Split ratios are weighted by segment length. A pair of zero-length segments gives 0
        // instead of dividing by zero.
        double k = a + b == 0 ? 0 : a / (a + b);
        double l = b + c == 0 ? 0 : b / (b + c);
        // H lies at ratio k on the line between the midpoints of the first two segments, and M
        // lies at ratio l between the midpoints of the last two.
        double H = Ax + (Bx - Ax) * k;
        double I = Ay + (By - Ay) * k;
        double J = (x3 + x4) / 2;
        double K = (y3 + y4) / 2;
        double M = Bx + (J - Bx) * l;
        double N = By + (K - By) * l;

        // This simplifies to x2 + (Bx - H) * curve, so curve 0 returns the second and third points
        // themselves. For example, points (0,0), (2,0), (4,0), (6,0) with curve 0.5 give H = 2, M
        // = 4 and control points (2.5, 0) and (3.5, 0).
        verticesTest[0] =  H + (Bx - H) * curve + x2 - H;
        verticesTest[1] =  I + (By - I) * curve + y2 - I;
        verticesTest[2] =  M + (Bx - M) * curve + x3 - M;
        verticesTest[3] =  N + (By - N) * curve + y3 - N;

        float[] vertices = new float[4];
        vertices[0] = (float) verticesTest[0];
        vertices[1] = (float) verticesTest[1];
        vertices[2] = (float) verticesTest[2];
        vertices[3] = (float) verticesTest[3];
        return vertices;
    }

    public static float[] smoothCurve(double curve,
                                      PointF point1,
                                      PointF point2,
                                      PointF point3,
                                      PointF point4) {
        return smoothCurve(curve, point1.x, point1.y, point2.x, point2.y,
                point3.x, point3.y, point4.x, point4.y);
    }

    public static PointF[] controlPoints(float xScale,
                                         PointF point1,
                                         PointF point2,
                                         PointF point3) {
        float prevXDelta = point1.x - point2.x;
        float prevYDelta = point1.y - point2.y;
        float nextXDelta = point2.x - point3.x;
        float nextYDelta = point2.y - point3.y;

        float midPrevX = (point1.x + point2.x) / 2;
        float midPrevY = (point1.y + point2.y) / 2;
        float midNextX = (point2.x + point3.x) / 2;
        float midNextY = (point2.y + point3.y) / 2;

        float prevDist = (float) Math.sqrt(prevXDelta * prevXDelta +
                prevYDelta * prevYDelta);
        float nextDist = (float) Math.sqrt(nextXDelta * nextXDelta +
                nextYDelta * nextYDelta);

        float midPrevXDelta = (midPrevX - midNextX);
        float midPrevYDelta = (midPrevY - midNextY);

        // s is the next segment's share of the total length. When both distances are zero, 0/0
        // gives NaN, which is replaced by 0.
        float s = nextDist / (prevDist + nextDist);
        if (Float.isNaN(s)) {
            s = 0;
        }
        float midPrevXT = midNextX + midPrevXDelta * s;
        float midPrevYT = midNextY + midPrevYDelta * s;
        // Both midpoints are shifted by the same offset so that the point dividing them at ratio s
        // lands on point2, which keeps both controls on one line through it. For example, (0,0),
        // (2,0), (6,0) give midpoints 1 and 4, s = 4/6 and split point 4 + (1 - 4) * 4/6 = 2. The
        // offset is then 0 and the controls are (1,0) and (4,0).
        float xOffset = point2.x - midPrevXT;
        float yOffset = point2.y - midPrevYT;

        PointF controlPrev = new PointF(midPrevX + xOffset,
                midPrevY + yOffset);
        PointF controlNext = new PointF(midNextX + xOffset,
                midNextY + yOffset);

        return new PointF[]{
                controlPrev,
                controlNext
        };
    }
}
