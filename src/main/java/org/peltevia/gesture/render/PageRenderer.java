/*
 * Turns a list of elements into one painted page and maps touches on it back to caret positions. A
 * caller sets the range and sizes, then calls run, which paints the static layers and then calls
 * layoutLines. layoutLines places elements in rows that wrap at the page width or after break
 * elements, lowers endIndex when the page overflows, and fills rowStarts. hitTest walks rowStarts
 * with the same capped widths, so its answers only match the items after a run over them. The
 * cached ruled lines are rebuilt in the constructor and by setHeight.
 */
package org.peltevia.gesture.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.util.Pair;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.List;

import org.peltevia.AppConstants;
import org.peltevia.TcApplication;
import org.peltevia.TextDirection;
import org.peltevia.document.element.Element;
import org.peltevia.document.element.ElementType;
import org.peltevia.utils.DeviceUtils;
import org.peltevia.utils.PreferenceFlags;

import static java.lang.Math.abs;
import static java.lang.Math.floor;
import static java.lang.Math.max;
import static java.lang.Math.min;

/**
 * Paints the background, ruled lines and bitmap, then lays out items from startIndex. It records
 * where each row starts so hitTest can map touches back to item indices. It draws through a
 * SurfaceHolder when one is given, otherwise through the supplied canvas.
 */
public class PageRenderer implements Runnable {
    private static final String TAG = PageRenderer.class.getSimpleName();
    Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int backgroundColor = AppConstants.LIGHT_GRAY_COLOR;
    private int width, height;
    private boolean keepBitmap;
    private List<Element> items;
    /**
     * One entry per laid-out row: the row's first element index and its start point. Entry 0 holds
     * startIndex at y 0, and later entries hold a y that includes verticalOffset; rebuilt on each
     * layout and read by hitTest.
     */
    private List<IndexedPoint> rowStarts = new ArrayList<>();
    private int startIndex;
    private int endIndex;
    private int caretIndex;
    /**
     * Reused by drawCursor for its return value, so the returned point is overwritten on the next
     * call.
     */
    private PointF cursorPoint = new PointF();
    private SurfaceHolder surfaceHolder;
    private boolean drawItems = true;
    private boolean drawLines = true;
    private Matrix workMatrix = new Matrix();
    private Paint linePaint = new Paint();
    /**
     * Y at which the first row is laid out; hitTest also adds it to the touch y.
     */
    private float verticalOffset = TcApplication.gapSize;
    // Default height of each line.
    private int lineHeight;
    /**
     * Stroke width of the ruled lines; a negative constructor value becomes
     * TcApplication.unitScale.
     */
    private final float spacing;
    private Drawable cursorDrawable;
    volatile private Bitmap bitmap;
    private RectF bounds = new RectF();
    private boolean needResetTransform;
    /**
     * Page translation: run applies it to background, lines and bitmap, and layoutLines applies it
     * to each element's matrix.
     */
    private int offsetY, offsetX;
    /**
     * One-frame dirty region: run locks only this area of the surface, then clears it.
     */
    private Rect clipRect;
    private Canvas canvas;
    private Matrix transform;
    /**
     * Cached lines.
     */
    float[] lines;
    /**
     * Read once from preferences at construction; when set, rows run from x = width toward 0.
     */
    private boolean rtl;

    /**
     * The shorter constructors pass 0 for width and height, which leaves the ruled-line array
     * empty until setHeight. They pass -1 for the font size and spacing to get the defaults; a
     * negative fontSize becomes TcApplication.baseSize, which then sets both the row pitch and the
     * ruled-line pitch.
     */
    public PageRenderer(List<Element> items, SurfaceHolder sh, Canvas canvas, int width, int height, int fontSize,
                        float spacing) {
        this.items = items;
        surfaceHolder = sh;
        this.canvas = canvas;
        this.width = width;
        this.height = height;
        this.lineHeight = fontSize < 0 ? TcApplication.baseSize.intValue() : fontSize;
        this.spacing = spacing < 0 ? TcApplication.unitScale : spacing;
        linePaint.reset();
        linePaint.setAntiAlias(true);
        linePaint.setColor(AppConstants.GRAY_COLOR);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setStrokeWidth(this.spacing);
        // Needs lineHeight and width assigned above, since the line array is sized and spanned
        // from them.
        updateLines();
        bounds.set(0, 0, width, height);
        rtl = PreferenceFlags.getFlag(TcApplication.appContext, TextDirection.RTL);
    }

    public PageRenderer(List<Element> items, SurfaceHolder sh, int fontSize, float spacing) {
        this(items, sh, null, 0, 0, fontSize, spacing);
    }

    public PageRenderer(List<Element> items, SurfaceHolder sh) {
        this(items, sh, null, 0, 0, -1, -1.0f);
    }

    public PageRenderer(List<Element> items, Canvas canvas, int fontSize, float spacing) {
        this(items, null, canvas, 0, 0, fontSize, spacing);
    }

    public PageRenderer(List<Element> items, Canvas canvas) {
        this(items, null, canvas, 0, 0, -1, -1.0f);
    }

    public PageRenderer(List<Element> items) {
        this(items, null, null, 0, 0, -1, -1.0f);
    }

    public void setItems(List<Element> items) {
        this.items = items;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * Builds a new renderer through copy() rather than Object.clone, so rowStarts is not carried
     * over.
     */
    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public void run() {
        Canvas canvas;
        // lockCanvas may return null, in which case nothing is drawn and clipRect stays set for
        // the next frame.
        if (surfaceHolder != null) {
            if (clipRect == null) {
                canvas = surfaceHolder.lockCanvas();
            } else {
                canvas = surfaceHolder.lockCanvas(clipRect);
            }
        } else {
            canvas = this.canvas;
        }
        if (canvas != null) {
            // The save/restore keeps the offset translation off the canvas during layoutLines,
            // which applies offsetX and offsetY to each element itself.
            canvas.save();
            canvas.translate(offsetX, offsetY);
            canvas.drawColor(backgroundColor);
            if (drawLines) {
                canvas.drawLines(lines, linePaint);
            }
            drawBitmap(canvas);
            canvas.restore();
            if (items != null) {
                // Any layout exception is caught so a surface canvas is still unlocked and posted
                // below; rowStarts and endIndex then reflect only the part laid out.
                try {
                    layoutLines(canvas);
                } catch (Exception ex) {
                }
            }
            if (surfaceHolder != null) {
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
            // Clearing here limits a clip from setClipRect to a single frame.
            clipRect = null;
        }
    }

    private void drawOverlay(Canvas canvas) {
    }

    private void drawBitmap(Canvas canvas) {
        if (bitmap != null && !bitmap.isRecycled()) {
            // Stretches the whole bitmap to width by height, whatever its own size.
            canvas.drawBitmap(bitmap, null, new RectF(0f, 0f, width, height), null);
        }
    }

    public void setBitmap(Bitmap bitmap) {
        // A renderer made by copy() holds the same bitmap, so replacing it on one renderer
        // recycles it for the other too, unless the device disables recycling.
        if (this.bitmap != null && !this.bitmap.isRecycled() && !DeviceUtils.isBitmapRecycleDisabled()) {
            this.bitmap.recycle();
        }
        this.bitmap = bitmap;
    }

    /**
     * Returns the input position unchanged, so the cursor takes no room in the row; in RTL the
     * drawable is shifted left by its bounds width so it ends at x.
     */
    private PointF drawCursor(Canvas canvas, float x, float y) {
        cursorPoint.set(x, y);
        if (cursorDrawable == null) {
            return cursorPoint;
        }
        canvas.save();
        workMatrix.reset();
        x = rtl ? x - cursorDrawable.getBounds().width() : x;
        workMatrix.postTranslate(x, y);
        canvas.concat(workMatrix);
        cursorDrawable.draw(canvas);
        canvas.restore();
        return cursorPoint;
    }

    public float getVerticalOffset() {
        return verticalOffset;
    }

    public void setVerticalOffset(float verticalOffset) {
        this.verticalOffset = verticalOffset;
    }

    /**
     * Keeps the pen position in locals that shadow the offset fields. The local lineHeight tracks
     * the current row's tallest element and never drops below the default lineHeight.
     */
    private void layoutLines(Canvas canvas) {
        float offsetX = rtl ? width : 0f;
        float offsetY = this.verticalOffset;
        int lineHeight = 0;
        rowStarts.clear();
        rowStarts.add(new IndexedPoint(startIndex, new PointF(offsetX, 0f)));
        lineHeight = this.lineHeight;
        // Runs up to endIndex inclusive so the cursor can sit after the last item, but item endIndex
        // itself is never drawn.
        for (int i = startIndex; i <= endIndex; i++) {
            if (caretIndex == i) {
                // draw the cursor.
                PointF cursorPoint = drawCursor(canvas, offsetX, offsetY);
                offsetX = cursorPoint.x;
                offsetY = cursorPoint.y;
            }
            if (i == endIndex) {
                break;
            }
            // Indices outside items are skipped without ending the loop, so a range past the list
            // end still reaches the cursor check.
            if (i >= items.size() || i < 0) continue;
            Element element = items.get(i);
            canvas.save();
            if (ElementType.BREAKLINE == element.getType()) {
                workMatrix.reset();
                workMatrix.setTranslate(this.offsetX, this.offsetY);
                // Break elements sit on the bottom of the default line height, not of the row's
                // tallest element; drawItems only controls painting them, and the row still ends.
                workMatrix.postTranslate(rtl ? offsetX - element.getWidth() : offsetX
                    , offsetY + this.lineHeight - element.getHeight());
                canvas.concat(workMatrix);
                if (drawItems) {
                    element.draw(canvas);
                }
                offsetX = rtl ? width : 0f;
                // The row advances by its tallest element, then the next row starts again from the
                // default height.
                offsetY += lineHeight;
                lineHeight = this.lineHeight;
                // Check the overflow.
                if (offsetY + this.lineHeight * 3 / 4 >= height) {
                    // With lineHeight 40 (40 * 3 / 4 = 30 in integer math) and height 800, layout
                    // stops once the next row would start at y 770 or lower. endIndex becomes i,
                    // which later hitTest calls and copies use as the page end.
                    endIndex = i;
                    canvas.restore();
                    return;
                }
                // The next row starts after the break, so it records i + 1.
                rowStarts.add(new IndexedPoint(i + 1, new PointF(offsetX, offsetY)));
            } else {
                // A width above the page width counts as the page width. The element wraps when
                // its far edge would reach or pass the edge; for example, LTR width 1000, x 950
                // and element width 60 give 1010 >= 1000.
                if (rtl ? offsetX - min(element.getWidth(), width) <= 0
                    : offsetX + min(element.getWidth(), width) >= width) {
                    offsetX = rtl ? width : 0f;
                    offsetY += lineHeight;
                    lineHeight = this.lineHeight;
                    // Check the overflow.
                    if (offsetY + this.lineHeight * 3 / 4 >= height) {
                        endIndex = i;
                        canvas.restore();
                        return;
                    }
                    // Here the wrapped element itself starts the row, so it records i.
                    rowStarts.add(new IndexedPoint(i, new PointF(offsetX, offsetY)));
                }
                lineHeight = max(lineHeight, element.getHeight());
                workMatrix.reset();
                workMatrix.setTranslate(this.offsetX, this.offsetY);
                workMatrix.postTranslate(rtl ? offsetX - element.getWidth() : offsetX, offsetY);
                canvas.concat(workMatrix);
                // Ordinary elements are painted whether or not drawItems is set.
                element.draw(canvas);
                offsetX = rtl ? offsetX - min(element.getWidth(), width) : offsetX + min(element.getWidth(), width);
            }
            canvas.restore();
        }
    }

    /**
     * Does not rebuild the ruled lines; call setHeight afterwards for lines spanning the new
     * width.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
        updateLines();
    }

    public void setCursorDrawable(Drawable cursorDrawable) {
        this.cursorDrawable = cursorDrawable;
    }

    /**
     * endIndex limits items exclusively and the cursor inclusively; layout may lower it.
     */
    public void setPageRange(int startIndex, int endIndex, int caretIndex) {
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.caretIndex = caretIndex;
    }

    /**
     * Returns the caret as a pair. The half of element j where it starts (left, or right in RTL)
     * gives (j, j) and the other half (j+1, j). Rows are bounded by the next row's y, and the last
     * row extends to height.
     */
    public Pair<Integer, Integer> hitTest(MotionEvent event) {
        final int size = rowStarts.size();
        // The touch x is taken relative to offsetX; the y adds verticalOffset, and each row test
        // below subtracts it again from the stored row y.
        float x = event.getX() - offsetX;
        float y = event.getY() + verticalOffset;
        int minOffset = caretIndex;
        int maxOffset = caretIndex;
        boolean lastRow = false;
        prepareTouch(event);
        for (int i = 0; i < size; i++) {
            IndexedPoint indexedPoint = rowStarts.get(i);
            PointF point = indexedPoint.getPoint();
            // Rows are as tall as the gap to the next row's start, so a row with a taller element
            // is taller here too; the last row runs to height.
            float thisHeight = i + 1 < rowStarts.size()
                ? rowStarts.get(i + 1).getPoint().y - point.y
                : height - point.y;
            if (y >= point.y - verticalOffset && y < point.y + thisHeight - verticalOffset) {
                int minIndex = indexedPoint.getIndex();
                // On the last row the scan goes up to endIndex, otherwise up to the next row's
                // first index.
                if (i + 1 >= size) {
                    maxOffset = endIndex;
                    lastRow = true;
                } else {
                    maxOffset = rowStarts.get(i + 1).getIndex();
                }
                // hit test horizontally.
                float currentOffset = point.x;
                // Uses the same capped widths and direction as layoutLines, from the stored row
                // start x; rowStarts and endIndex must match the current items, since each j is
                // fetched directly.
                for (int j = minIndex; j < maxOffset; j++) {
                    Element element = items.get(j);
                    // eleWidth / 2 is integer division, so for a 25-wide element the first half is
                    // 12.
                    int eleWidth = min(element.getWidth(), width);
                    // The ternary binds last, so in LTR a break element reached before any hit
                    // returns (j, j) whatever x is, while in RTL break elements get no such case.
                    if (rtl ? x < currentOffset && x >= currentOffset - eleWidth / 2
                        : x >= currentOffset && x < currentOffset + eleWidth / 2
                        || ElementType.BREAKLINE == element.getType()) {
                        return Pair.create(j, j);
                    }
                    if (rtl ? x < currentOffset && x >= currentOffset - eleWidth
                        : x >= currentOffset && x < currentOffset + eleWidth
                        || ElementType.BREAKLINE == element.getType()) {
                        // Second half of the element: the caret goes after it, as (j + 1, j).
                        return Pair.create(j + 1, j);
                    }
                    currentOffset = rtl ? currentOffset - eleWidth : currentOffset + eleWidth;
                }
            }
        }
        // With no hit, the result is caretIndex, or the end of the matched row; in RTL that end
        // is reduced by one unless it was the last row.
        maxOffset = rtl ? lastRow ? maxOffset : maxOffset - 1 : maxOffset;
        return Pair.create(maxOffset, maxOffset);
    }

    private void prepareTouch(MotionEvent event) {
    }

    /**
     * Draws one horizontal line per whole lineHeight within height, each stored as x0, y, x1, y.
     * For example, height 800 and lineHeight 40 give 20 lines in 80 floats, at y = 40 through 800;
     * abs keeps the array size non-negative.
     */
    private void updateLines() {
        lines = new float[abs((int) floor((float) height / lineHeight) * 4)];
        float y = lineHeight;
        for (int i = 0; i < lines.length; i += 4) {
            lines[i] = 0f;
            lines[i + 1] = y;
            lines[i + 2] = width;
            lines[i + 3] = y;
            y += lineHeight;
        }
    }

    public boolean isDrawItems() {
        return drawItems;
    }

    public void setDrawItems(boolean drawItems) {
        this.drawItems = drawItems;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public void setCanvas(Canvas canvas) {
        this.canvas = canvas;
    }

    public void setClipRect(Rect clipRect) {
        this.clipRect = clipRect;
    }

    public void setNeedResetTransform(boolean need) {
        needResetTransform = need;
    }

    /**
     * Copies the range, bitmap, drawables, offsets, clip and flags, but not rowStarts. The new
     * renderer re-reads the RTL preference and rebuilds its lines from width and height.
     */
    public PageRenderer copy() {
        PageRenderer copy = new PageRenderer(items, surfaceHolder, canvas, width, height, lineHeight, spacing);
        copy.setPageRange(startIndex, endIndex, caretIndex);
        copy.setBitmap(bitmap);
        copy.setVerticalOffset(verticalOffset);
        copy.setCanvas(canvas);
        copy.setBackgroundColor(backgroundColor);
        copy.setDrawLines(drawLines);
        copy.setCursorDrawable(cursorDrawable);
        copy.setOffsetX(offsetX);
        copy.setOffsetY(offsetY);
        copy.setClipRect(clipRect);
        copy.setDrawItems(drawItems);
        copy.setNeedResetTransform(needResetTransform);
        copy.setKeepBitmap(keepBitmap);
        return copy;
    }

    public void setKeepBitmap(boolean keepBitmap) {
        this.keepBitmap = keepBitmap;
    }

    public void setDrawLines(boolean drawLines) {
        this.drawLines = drawLines;
    }
}
