/*
 * Draws a grid of cells under a FrameLayout's children. The caller supplies the cell rectangles
 * row by row, and optionally how many lines of writing each cell holds. Either setter asks for a
 * redraw. onDraw then shades the cells like a checkerboard and draws evenly spaced lines inside
 * each one.
 */
package org.peltevia.handwriting.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a writing view and paints its grid beneath it: the cells in alternating shades, row by
 * row, and in multi-line mode the lines that divide each cell.
 */
public class BgFrameLayout extends FrameLayout {

    private final Paint cellPaint = new Paint();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<List<RectF>> bgRects = new ArrayList<>();
    /**
     * Lines of writing per cell; -1 draws no dividing lines.
     */
    private int patchLines = -1;

    public BgFrameLayout(Context context) {
        this(context, null);
    }

    public BgFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A FrameLayout skips onDraw by default; without this the grid would never appear.
        setWillNotDraw(false);
        linePaint.setColor(Color.parseColor("#33ff0000"));
        // The line is one density-independent pixel thick on any screen.
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setBGRects(List<List<RectF>> rects) {
        // The list is stored as given, so later changes to it show only after another invalidate.
        bgRects = rects;
        invalidate();
    }

    public void setPatchLines(int lines) {
        patchLines = lines;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Children are drawn after onDraw, so the grid stays behind the writing view.
        super.onDraw(canvas);
        for (int row = 0; row < bgRects.size(); row++) {
            List<RectF> cells = bgRects.get(row);
            for (int col = 0; col < cells.size(); col++) {
                RectF cell = cells.get(col);
                // Cells whose row plus column is even get the lighter shade. For example, (0,0) is
                // light, while (0,1) and (1,0) are darker.
                cellPaint.setColor((row + col) % 2 == 0 ? 0xFFFAF6EE : 0xFFF0E8D8);
                canvas.drawRect(cell, cellPaint);
                // With n lines, n-1 dividers are drawn. A value of 1, 0 or -1 draws none.
                for (int line = 1; line < patchLines; line++) {
                    // The product is a float, so the position is not rounded. For example, with
                    // top 100, height 90 and 3 lines, the dividers fall at 130 and 160.
                    float y = cell.top + cell.height() * line / patchLines;
                    canvas.drawLine(cell.left, y, cell.right, y, linePaint);
                }
            }
        }
    }
}
