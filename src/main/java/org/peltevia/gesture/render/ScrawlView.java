/*
 * Draws freehand strokes into an off-screen ARGB bitmap and shows them, together with a document
 * of elements edited through a DocumentEditor, by posting PageRenderer tasks to a background
 * RenderThread that paints this SurfaceView. Touch points go into a sliding window of four, and
 * each new point yields one cubic Bézier segment whose width follows a smoothed speed. Each
 * segment is stamped point by point as brush images, spaced dots or round pencil dots. A touch
 * posts a renderer copy clipped to the area the stroke covered, while document edits arrive
 * through an Observer that posts a full render and reports to the GestureCallback.
 */
package org.peltevia.gesture.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.util.Pair;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.peltevia.TcApplication;
import org.peltevia.c.pen.PenStyle;
import org.peltevia.document.element.DocumentEditor;
import org.peltevia.document.element.Element;
import org.peltevia.document.element.ElementFactory;
import org.peltevia.document.element.ElementType;
import org.peltevia.gesture.GestureCallback;
import org.peltevia.utils.ControlPointPair;
import org.peltevia.utils.CubicBezier;
import org.peltevia.utils.DeviceUtils;
import org.peltevia.utils.TimedPoint;
import org.peltevia.yicihuiyou.R;

public class ScrawlView extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = ScrawlView.class.getSimpleName();

    private Observer observer = new RichWordObserver();
    private PenStyle penType = PenStyle.PENCIL;
    /**
     * Position of the last dot drawn in PENCIL_DASH mode, used to space dots at least dashDistance
     * apart.
     */
    float lastPointX = 0;
    float lastPointY = 0;
    private Bitmap brushBitmap;
    private RectF rect = new RectF();
    private RenderThread renderThread;
    private boolean destroyThreadOnDestroy = false;
    private List<TimedPoint> points;
    private Paint brushPaint;
    private Paint strokePaint;
    private Path path;
    /**
     * Width and filtered speed of the previous segment, carried forward so that each new segment
     * starts at the width the last one ended with.
     */
    private float lastWidth, lastSpeed;
    private Bitmap scrawlBitmap = null;
    private Canvas scrawlCanvas = null;
    private Rect srcRect = new Rect();
    private RectF dstRect = new RectF();
    private float dashDistance;
    private boolean hasScrawl;
    private GestureCallback callBack;
    /**
     * Area changed by the current touch event, padded by maxWidth in onTouchEvent to form the
     * renderer's clip rectangle.
     */
    private RectF invalidRect;
    /**
     * Stroke start from ACTION_DOWN; resetDirtyRect spans from here to the current event.
     */
    private float lastX;
    private float lastY;
    private int minWidth;
    private int maxWidth;
    /**
     * Share of the new segment speed in the speed filter in addTouchPoint; the rest comes from
     * lastSpeed.
     */
    private float velocityFilterWeight;
    private DocumentEditor richWordHelper;
    private PageRenderer renderTask;

    public ScrawlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        points = new ArrayList<TimedPoint>();

        brushPaint = new Paint();
        strokePaint = new Paint();

        strokePaint.setColor(Color.BLACK);
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeWidth(dpToPx(6));

        path = new Path();

        dashDistance = dpToPx(10);
        minWidth = dpToPx(5);
        maxWidth = dpToPx(12);
        velocityFilterWeight = 0.6f;
        invalidRect = new RectF();

        getHolder().addCallback(this);

        richWordHelper = new DocumentEditor();
        richWordHelper.addObserver(observer);
        int lineWidth = richWordHelper.getDefaultLineWidth().intValue();
        int lineSpacing = richWordHelper.getDefaultSpacing().intValue();

        ensureRenderThread();
        // The renderer draws the editor's element list onto the holder's surface and is later
        // given the scrawl bitmap, size, page range and clip.
        this.renderTask = new PageRenderer(richWordHelper.getElements(), getHolder(), lineSpacing, -1);
        Drawable cursorDrawable = context.getResources().getDrawable(R.drawable.color_cursor);
        cursorDrawable.setBounds(0, 0, lineWidth, lineSpacing);
        renderTask.setCursorDrawable(cursorDrawable);
        // scrawlBitmap is still null here, so reset only clears the stroke state and the blend
        // mode.
        reset();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // On a size change the renderer and editor get the new page width and height, and the
        // caret is reset so it is placed again under the new line width.
        if (changed) {
            int lineWidth = right - left;
            renderTask.setWidth(lineWidth);
            renderTask.setHeight(bottom - top);
            richWordHelper.setLineWidth(lineWidth);
            richWordHelper.setPageHeight(bottom - top);
            richWordHelper.resetCaret();
        }
    }

    private void ensureRenderThread() {
        // A thread stopped through stopRenderThread or one that has died is replaced by a fresh
        // one; a live thread is reused.
        if (renderThread == null || !renderThread.isAlive()) {
            renderThread = new RenderThread();
            renderThread.start();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        ensureRenderThread();
        // The whole, unclipped page is drawn once the surface exists.
        renderThread.post(renderTask);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Unless the flag is set, the render thread outlives the surface and is reused when the
        // surface comes back.
        if (destroyThreadOnDestroy) stopRenderThread();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;

        if (isEnabled()) {
            // ensureBitmap returns true only when it has just created the bitmap, so the renderer
            // gets the new bitmap on the first touch.
            if (ensureBitmap()) {
                renderTask.setBitmap(scrawlBitmap);
            }
            float x = event.getX();
            float y = event.getY();

            switch (event.getAction()) {
                // This case has no break, so a down event also runs the move steps: the dirty rect
                // is reset and the first point is added a second time.
                case MotionEvent.ACTION_DOWN:
                    getParent().requestDisallowInterceptTouchEvent(true);
                    points.clear();
                    path.moveTo(x, y);
                    lastX = x;
                    lastY = y;
                    addTouchPoint(new TimedPoint(x, y));
                case MotionEvent.ACTION_MOVE:
                    resetDirtyRect(x, y);
                    addTouchPoint(new TimedPoint(x, y));
                    break;

                case MotionEvent.ACTION_UP:
                    resetDirtyRect(x, y);
                    addTouchPoint(new TimedPoint(x, y));
                    getParent().requestDisallowInterceptTouchEvent(true);
                    break;

                default:
                    return handled;
            }
            // The clip is set on a copy, not on renderTask, so later full renders posted from
            // renderTask are not clipped. Padding by maxWidth on each side covers stroke ink wider
            // than the touch path.
            PageRenderer task = renderTask.copy();
            task.setClipRect(new Rect((int) (invalidRect.left - maxWidth), (int) (invalidRect.top - maxWidth),
                    (int) (invalidRect.right + maxWidth), (int) (invalidRect.bottom + maxWidth)));
            ensureRenderThread();
            renderThread.post(task);
            handled = true;
        }

        return handled;
    }

    @Override
    protected void onDetachedFromWindow() {
        // The bitmap is nulled after recycling so that ensureBitmap creates a new one if the view
        // is used again.
        if (scrawlBitmap != null && !scrawlBitmap.isRecycled() && !DeviceUtils.isBitmapRecycleDisabled()) {
            scrawlBitmap.recycle();
            scrawlBitmap = null;
        }
        super.onDetachedFromWindow();
    }

    public void insertWords(List<Element> elements) {
        int caret = richWordHelper.getCaret();
        richWordHelper.insertAll(caret, elements);
    }

    /**
     * Returns the caret index the element was inserted at, read before the insert.
     */
    public int insertWord(Element element) {
        int caret = richWordHelper.getCaret();
        richWordHelper.insert(caret, element);
        return caret;
    }

    public void handleWordTouch(MotionEvent event) {
        // The hit test's second value is used as an element index and its first as the new caret
        // position; the element may be null, and the caret moves either way.
        Pair<Integer, Integer> position = renderTask.hitTest(event);
        Element element = richWordHelper.getElement(position.second);
        if (element != null) {
            element.attachContext(getContext());
        }
        richWordHelper.moveCaret(position.first);
    }

    public void applyBitmap(Bitmap bitmap) {
        // A null bitmap clears the drawing, and a non-null one replaces it; either way the result
        // is rendered.
        if (bitmap != null) {
            setScrawlBitmap(bitmap);
        } else {
            reset();
        }
        renderScrawl();
    }

    public void setDestoryThreadWhenViewDestory(boolean destory) {
        this.destroyThreadOnDestroy = destory;
    }

    public void setScrawlPenColor(int color) {
        ensureBrushBitmap();
        // SRC_IN keeps each source pixel's alpha and replaces its colour, so the brush image keeps
        // its shape and takes the chosen colour.
        PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
        strokePaint.setColorFilter(filter);
        brushPaint.setColorFilter(filter);
    }

    public void eraseMode() {
        // CLEAR makes each pixel a stroke covers transparent. The pen type is set to PENCIL so
        // that drawBezier draws through strokePaint, which carries this mode, and not through
        // brushPaint.
        PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        strokePaint.setXfermode(porterDuffXfermode);
        penType = PenStyle.PENCIL;
    }

    public void setScrawlPenType(PenStyle penType) {
        // Removing the transfer mode ends erase mode and goes back to normal painting.
        strokePaint.setXfermode(null);
        this.penType = penType;
    }

    public boolean isHasScrawl() {
        return hasScrawl;
    }

    private void setHasScrawl(boolean hasScrawl) {
        this.hasScrawl = hasScrawl;
    }

    public void stopRenderThread() {
        if (renderThread != null) {
            renderThread.quitLooper();
            renderThread = null;
        }
    }

    public Bitmap getScrawl() {
        return scrawlBitmap;
    }

    public void setScrawlWidth(float width) {
        int strokeWidth = dpToPx(width);
        strokePaint.setStrokeWidth(strokeWidth);
        // Dots in PENCIL_DASH mode are spaced at 1.5 times the stroke width; for example 8 px wide
        // dots are at least 12 px apart.
        dashDistance = strokeWidth * 1.5f;
    }

    public void resetCaret() {
        richWordHelper.resetCaret();
    }

    public void movePrevLine() {
        richWordHelper.movePrevLine();
    }

    public void moveNextLine() {
        richWordHelper.moveNextLine();
    }

    public void insertBreakLine() {
        int caret = richWordHelper.getCaret();
        richWordHelper.insert(caret, ElementFactory.forType(ElementType.BREAKLINE));
    }

    public void insertSpace() {
        int caret = richWordHelper.getCaret();
        richWordHelper.insert(caret, ElementFactory.forType(ElementType.SPACE));
    }

    public void backspace() {
        richWordHelper.backspace();
    }

    public DocumentEditor getRichWordHelper() {
        return richWordHelper;
    }

    public void setCallBack(GestureCallback callBack) {
        this.callBack = callBack;
    }

    public void setWords(List<Element> elements) {
        richWordHelper.setElements(elements);
    }

    public List<Element> getWords() {
        return richWordHelper.getElements();
    }

    public int getCurPosition() {
        return richWordHelper.getCaret();
    }

    public void setCurPosition(int index) {
        richWordHelper.setCaret(index);
    }

    public void setMinWidth(float minWidth) {
        this.minWidth = dpToPx(minWidth);
    }

    public float getMinWidth() {
        return minWidth;
    }

    public void setMaxWidth(float maxWidth) {
        this.maxWidth = dpToPx(maxWidth);
    }

    public void setVelocityFilterWeight(float velocityFilterWeight) {
        this.velocityFilterWeight = velocityFilterWeight;
    }

    /**
     * Erases the signature.
     */
    public synchronized void reset() {
        setHasScrawl(false);
        points.clear();
        lastSpeed = 0f;
        // Each stroke starts halfway between the widths; with minWidth 10 and maxWidth 24 px the
        // first segment starts at 17.
        lastWidth = (minWidth + maxWidth) / 2;
        path.reset();
        // A bitmap that already exists is replaced with a blank one, which the renderer is given.
        // A null bitmap stays null until the first touch.
        if (scrawlBitmap != null) {
            scrawlBitmap = null;
            ensureBitmap();
            renderTask.setBitmap(scrawlBitmap);
        }
        PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER);
        // Restores normal drawing, undoing eraseMode.
        strokePaint.setXfermode(porterDuffXfermode);
    }

    public void renderScrawl() {
        ensureRenderThread();
        renderTask.setBitmap(scrawlBitmap);
        // A copy of the renderer is posted, without the clip that touch renders use.
        renderThread.post(renderTask.copy());
    }

    public void setScrawlBitmap(Bitmap bitmap) {
        // reset swaps any existing bitmap for a blank one, so the picture is drawn onto an empty
        // page.
        reset();
        ensureBitmap();
        setHasScrawl(true);
        Canvas canvas = new Canvas(scrawlBitmap);
        if (bitmap != null) {
            RectF src = new RectF();
            RectF dst = new RectF();

            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int viewWidth = getWidth();
            int viewHeight = getHeight();

            src.set(0, 0, w, h);
            dst.set(0, 0, viewWidth, viewHeight);

            Matrix matrix = new Matrix();
            // CENTER scales uniformly to fit and centres the result; for example a 200x100 image
            // in a 400x400 view is scaled by 2 to 400x200 and drawn 100 px down.
            matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
            canvas.drawBitmap(bitmap, matrix, null);
        }
    }

    public Bitmap getTransparentSignatureBitmap() {
        return scrawlBitmap;
    }

    /**
     * Keeps a window of up to four points: once it holds more than two, one Bézier segment is
     * drawn between the middle two points, and then the oldest point is dropped.
     */
    private void addTouchPoint(TimedPoint newPoint) {
        notifyCallBack();
        setHasScrawl(true);
        points.add(newPoint);
        if (points.size() > 2) {
            // To reduce the initial lag make it work with 3 points
            // by duplicating the first point
            if (points.size() == 3) points.add(0, points.get(0));

            ControlPointPair pair = computeControlPoints(points.get(0), points.get(1), points.get(2));
            ControlPointPair pair2 = computeControlPoints(points.get(1), points.get(2), points.get(3));

            CubicBezier curve = new CubicBezier(points.get(1), pair.second, pair2.first, points.get(2));
            TimedPoint startPoint = curve.start;
            float speed = curve.end.speedFrom(startPoint);
            // Weighted mix of new and previous speed, then halved; with weight 0.6, new speed 2
            // and last speed 1 this gives (1.2 + 0.4) / 2 = 0.8.
            speed = (velocityFilterWeight * speed + (1 - velocityFilterWeight) * lastSpeed) / 2;
            float width = computeWidth(speed, lastWidth);
            drawBezier(curve, lastWidth, width);
            lastSpeed = speed;
            lastWidth = width;
            try {
                if (points.size() > 0)
                    points.remove(0);
            } catch (Exception e) {

            }
        }
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt(Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2));
    }

    private void drawBezier(CubicBezier curve, float startWidth, float endWidth) {
        ensureBitmap();
        float originalWidth = strokePaint.getStrokeWidth();
        float widthDelta = endWidth - startWidth;
        // One dot per whole unit of curve length; a curve shorter than 1 draws nothing.
        float drawSteps = (float) Math.floor(curve.length());
        for (int i = 0; i < drawSteps; i++) {
            float t = ((float) i) / drawSteps;
            float tt = t * t;
            float ttt = tt * t;
            float u = 1 - t;
            float uu = u * u;
            float uuu = uu * u;

            float x = uuu * curve.start.x;
            x += 3 * uu * t * curve.control1.x;
            x += 3 * u * tt * curve.control2.x;
            x += ttt * curve.end.x;

            float y = uuu * curve.start.y;
            y += 3 * uu * t * curve.control1.y;
            y += 3 * u * tt * curve.control2.y;
            y += ttt * curve.end.y;

            // The radius moves from startWidth toward endWidth along t cubed, so most of the width
            // change comes near the segment's end, and it is halved to turn width into radius.
            float r = startWidth + ttt * widthDelta;
            r /= 2;
            switch (penType) {
                case BRUSH:
                    ensureBrushBitmap();
                    // The brush image is scaled into a square of side 2r centred on the curve
                    // point.
                    dstRect.set(x - r, y - r, x + r, y + r);
                    scrawlCanvas.drawBitmap(brushBitmap, srcRect, dstRect, brushPaint);
                    expandDirtyRect(x, y, r);
                    break;
                case PENCIL_DASH:
                    strokePaint.setStrokeWidth(originalWidth);
                    // A dot is drawn only once the curve is at least dashDistance from the last
                    // dot, which leaves gaps between dots.
                    if (distance(x, y, lastPointX, lastPointY) >= dashDistance) {
                        scrawlCanvas.drawPoint(x, y, strokePaint);
                        lastPointX = x;
                        lastPointY = y;
                    }
                    break;
                default:
                    strokePaint.setStrokeWidth(originalWidth);
                    scrawlCanvas.drawPoint(x, y, strokePaint);
            }
            expandDirtyRect(x, y, 0);
        }
        // Restores the width held when the method started.
        strokePaint.setStrokeWidth(originalWidth);
    }

    private void ensureBrushBitmap() {
        if (brushBitmap == null) {
            // The brush image is decoded once, and srcRect is set to cover all of it for scaling.
            brushBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.brush_a6);
            srcRect.set(0, 0, brushBitmap.getWidth(), brushBitmap.getHeight());
        }
    }

    /**
     * Builds Bézier controls around s2 from the midpoints of its two neighbouring chords. For s1
     * (0,0), s2 (10,0), s3 (10,10): midpoints (5,0) and (10,5), k = 0.5, cm = (7.5,2.5), shift
     * (2.5,-2.5), controls (7.5,-2.5) and (12.5,2.5).
     */
    private ControlPointPair computeControlPoints(TimedPoint s1, TimedPoint s2, TimedPoint s3) {
        float dx1 = s1.x - s2.x;
        float dy1 = s1.y - s2.y;
        float dx2 = s2.x - s3.x;
        float dy2 = s2.y - s3.y;
        TimedPoint m1 = new TimedPoint((s1.x + s2.x) / 2, (s1.y + s2.y) / 2);
        TimedPoint m2 = new TimedPoint((s2.x + s3.x) / 2, (s2.y + s3.y) / 2);
        float l1 = (float) Math.sqrt(dx1 * dx1 + dy1 * dy1);
        float l2 = (float) Math.sqrt(dx2 * dx2 + dy2 * dy2);
        float dxm = (m1.x - m2.x);
        float dym = (m1.y - m2.y);
        float k = l2 / (l1 + l2);
        // When all three points coincide, both lengths are 0 and 0/0 gives NaN, so k falls back to
        // 0.
        if (Float.isNaN(k)) k = 0f;
        TimedPoint cm = new TimedPoint(m2.x + dxm * k, m2.y + dym * k);
        float tx = s2.x - cm.x;
        float ty = s2.y - cm.y;
        return new ControlPointPair(new TimedPoint(m1.x + tx, m1.y + ty), new TimedPoint(m2.x + tx, m2.y + ty));
    }

    private float computeWidth(float speed, float lastWidth) {
        // A faster segment gives a thinner line, with a floor of minWidth: with maxWidth 24 and
        // speed 1 the raw width is 12. Large jumps are damped by taking the root mean square of
        // the new and previous widths; for example 12 after 20 gives sqrt((144 + 400) / 2) ≈ 16.5,
        // if sqrt(400 - 144) = 16 exceeds 3 * unitScale.
        if (lastWidth <= minWidth) return Math.max(maxWidth / (speed + 1), minWidth);

        float newWidth = Math.max(maxWidth / (speed + 1), minWidth);
        float w1 = newWidth * newWidth;
        float w2 = lastWidth * lastWidth;
        if (Math.sqrt(Math.abs(w1 - w2)) > (3 * TcApplication.unitScale)) {
            return (float) Math.sqrt((w1 + w2) / 2);
        }
        return Math.max(maxWidth / (speed + 1), minWidth);
    }

    private void expandDirtyRect(float x, float y, float radius) {
        // Grows the dirty area to take in the point, padded by radius on the side where it was
        // exceeded.
        if (x < invalidRect.left) {
            invalidRect.left = x - radius;
        } else if (x > invalidRect.right) {
            invalidRect.right = x + radius;
        }
        if (y < invalidRect.top) {
            invalidRect.top = y - radius;
        } else if (y > invalidRect.bottom) {
            invalidRect.bottom = y + radius;
        }
    }

    private void resetDirtyRect(float eventX, float eventY) {
        invalidRect.left = Math.min(lastX, eventX);
        invalidRect.right = Math.max(lastX, eventX);
        invalidRect.top = Math.min(lastY, eventY);
        invalidRect.bottom = Math.max(lastY, eventY);
    }

    private boolean ensureBitmap() {
        if (scrawlBitmap == null) {
            // Bitmap.createBitmap rejects zero sizes, so a view not yet laid out still gets a 1x1
            // bitmap.
            scrawlBitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
            scrawlCanvas = new Canvas(scrawlBitmap);
            return true;
        }
        return false;
    }

    private int dpToPx(float dp) {
        // Scales by horizontal dpi over the 160 dpi baseline; at 320 xdpi, 6 dp becomes 12 px.
        return Math.round(getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT * dp);
    }

    private void notifyCallBack() {
        if (callBack != null) {
            // Runs for every touch point added, through addTouchPoint.
            callBack.onReset();
        }
    }

    /**
     * Receives the editor's edit events, which are expected to carry a DocumentEditor.EditEvent.
     */
    private class RichWordObserver implements Observer {

        @Override
        public void update(Observable observable, Object data) {
            DocumentEditor.EditEvent event = (DocumentEditor.EditEvent) data;
            // The renderer gets the changed range and caret, and the full render is then posted
            // only if a thread is running.
            renderTask.setPageRange(event.start, event.end, event.caret);
            ensureRenderThread();
            if (renderThread != null && renderThread.isAlive()) {
                renderThread.post(renderTask);
            }
            if (callBack != null) {
                callBack.onRegionChanged(event.count, event.caret, event.lineCount, event.line);
            }
        }

    }

}
