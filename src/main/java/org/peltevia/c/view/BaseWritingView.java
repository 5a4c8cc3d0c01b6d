/*
 * Abstract Android handwriting surface built on TouchSurface. Construction resolves a
 * GestureRenderer class, either from a styled attribute or PictureGestureRenderer by default, and
 * instantiates it. It also sets up the stroke, guide and rule paints and routes touch events
 * through an inner dispatcher to abstract hooks that subclasses implement. Most configuration
 * setters forward straight to the renderer. The renderer is started when the view is attached and
 * stopped when it is detached. A single short stroke is treated as a tap and goes to an optional
 * gesture listener instead of the subclass.
 */
package org.peltevia.c.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.gesture.Gesture;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import org.peltevia.TcApplication;
import org.peltevia.gesture.GestureInfo;
import org.peltevia.render.GestureRenderer;
import org.peltevia.render.PictureGestureRenderer;
import org.peltevia.render.RenderThread;
import org.peltevia.utils.DeviceUtils;
import org.peltevia.yicihuiyou.R;

public abstract class BaseWritingView extends TouchSurface {
    /**
     * 60 * 1000 * 10 = 600000 ms, that is ten minutes, passed to setFadeOffset.
     */
    protected static final long FADE_OFFSET_MS = 60 * 1000 * 10;
    /**
     * Static, so it is computed once at class load from TcApplication.unitScale.
     */
    protected static float defaultStrokeWidth = 1.2f * TcApplication.unitScale;
    /**
     * Total gesture length below which a single stroke counts as a tap.
     */
    private static float maxTapLength = 8 * TcApplication.unitScale;
    /**
     * Milliseconds PointerWritingView waits after a touch-up before dispatching the queued
     * gesture.
     */
    protected int writeFinishTime = 500; // 500MS
    // style properties
    protected Paint strokePaint, guidePaint, rulePaint;
    protected PathEffect dashEffect;
    /**
     * Flat arrays of x0, y0, x1, y1 per segment, as Canvas.drawLines expects; setRuleCoords sets
     * guideLines.
     */
    protected float[] strokeLines, guideLines, ruleLines;
    protected float fontScale = 1;
    /**
     * -1 by default; copied into each GestureInfo as its stroke size.
     */
    protected int fontStrokeSize = -1;
    // parser
    private GestureRenderer parser;
    private TouchDispatcher touchListener;
    private GestureDetector.SimpleOnGestureListener tapListener;

    public BaseWritingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(resolveParserClass(context, attrs));
    }

    public BaseWritingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView(resolveParserClass(context, attrs));
    }

    public BaseWritingView(Context context, Class<? extends GestureRenderer> clazz) {
        super(context);
        setupView(clazz);
    }

    public void setWriteFinishTime(int writeFinishTime) {
        this.writeFinishTime = writeFinishTime;
    }

    public int getWriteFinishTime() {
        return writeFinishTime;
    }

    public void setSimpleOnGestureListener(GestureDetector.SimpleOnGestureListener listener) {
        this.tapListener = listener;
    }

    private Class<? extends GestureRenderer> resolveParserClass(Context context, AttributeSet attrs) {
        Class<? extends GestureRenderer> parserClass;
        // Reads the first attribute of the CustomParser styleable as a fully qualified class name;
        // no attribute means the default renderer.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomParser);
        String parserClassName = a.getString(0);
        // The string has already been read, so the typed array can be recycled before the class
        // lookup.
        a.recycle();
        if (parserClassName != null) {
            try {
                Class<?> c = Class.forName(parserClassName);
                // The cast is unchecked, so the GestureRenderer type is only enforced when
                // createParser assigns the new instance.
                parserClass = (Class<? extends GestureRenderer>) c;
            } catch (Exception e) {
                // Any lookup failure, such as an unknown class name, aborts view construction.
                throw new ExceptionInInitializerError(e);
            }
        }
        else {
            parserClass = PictureGestureRenderer.class;
        }
        return parserClass;
    }

    public void setFontScale(float scale) {
        this.fontScale = scale;
    }

    public float getFontScale() {
        return fontScale;
    }

    public int getFontStrokeSize() {
        return fontStrokeSize;
    }

    public void setFontStrokeSize(int value) {
        this.fontStrokeSize = value;
    }

    /**
     * 初始化画布
     */
    @TargetApi(18)
    private void setupView(Class<? extends GestureRenderer> clazz) {
        // In the layout editor nothing is set up, which leaves paints and parser null; draw and
        // the attach and detach hooks check isInEditMode for the same reason.
        if(isInEditMode()) {
            return;
        }

        // Requests a software layer through the direct API or by reflection. A reflective
        // failure is ignored and the default layer remains.
        if (!DeviceUtils.skipSoftwareLayer()) {
            if (DeviceUtils.hasLayerTypeApi()) {
                setLayerType(LAYER_TYPE_SOFTWARE, null);
            } else if (DeviceUtils.hasReflectiveLayerTypeApi()) {
                try {
                    getClass().getMethod("setLayerType", new Class[] {Integer.TYPE, Paint.class}).invoke(this, new Object[] {
                            LAYER_TYPE_SOFTWARE, null});
                } catch (Exception ignored) {
                }
            }
        }

        // Ten-minute fade offset.
        setFadeOffset(FADE_OFFSET_MS);
        // Starts from an empty Gesture.
        setGesture(new Gesture());

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rulePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Guide dashes: 3 on, 3 off, starting 1 into the pattern.
        dashEffect = new DashPathEffect(new float[] {3, 3}, 1);

        strokePaint.setStrokeWidth(defaultStrokeWidth);
        strokePaint.setColor(Color.RED);

        guidePaint.setColor(Color.BLACK);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setPathEffect(dashEffect);

        rulePaint.setColor(Color.RED);
        rulePaint.setStyle(Paint.Style.STROKE);
        rulePaint.setStrokeWidth((TcApplication.unitScale));
        // Rule pattern: 5 on, 5 off, 0 on, 3 off.
        rulePaint.setPathEffect(new DashPathEffect(new float[] {5, 5, 0, 3}, 0));

        // Created before the touch listener is installed.
        parser = createParser(clazz);

        touchListener = new TouchDispatcher();
        // All touch events reach the subclass hooks only through TouchDispatcher.
        setTouchListener(touchListener);
    }

    /**
     * Needs an accessible no-arg constructor. An instantiation failure throws
     * ExceptionInInitializerError out of the constructor.
     */
    protected GestureRenderer createParser(Class<? extends GestureRenderer> clazz) {
        GestureRenderer parser = null;
        try {
            parser = clazz.newInstance();
        } catch (InstantiationException e) {
            throw new ExceptionInInitializerError(e);
        } catch (IllegalAccessException e) {
            throw new ExceptionInInitializerError(e);
        }
        return parser;
    }

    /**
     * 解析完成监听
     *
     * @param listener
     */
    public void setOnParseFinishListener(RenderThread.RenderCallback listener) {
        // This and the setters below forward to the renderer, so they need parser to be non-null,
        // which holds only outside edit mode.
        parser.setCallback(listener);
    }

    /**
     * 设置占位大小
     *
     * @param w
     * @param h
     */
    public void setSpacing(float w, float h) {
        parser.setSize(w, h);
    }

    /**
     * 设置占位类型
     *
     * @param strType
     */
    public void setSpanStrType(GestureRenderer.LabelMode strType) {
        parser.setLabelMode(strType);
    }

    /**
     * 设置解析精度
     */
    public void setParseLevel(RenderThread.RenderSpeed level) {
        parser.setSpeed(level);
    }

    public void setStrokeColor(String color) {
        parser.setColor(color);
    }

    public void setAutoSplit(boolean split) {
        parser.setEnabled(split);
    }

    public RectF getReqBitmapSize() {
        return parser.getBounds();
    }

    public void setGestureResult(GestureInfo gestureInfo) {
        parser.requestRender(gestureInfo);
    }

    /**
     * 设置虚线坐标点阵
     *
     * @param coords
     */
    public void setRuleCoords(float[] coords) {
        guideLines = coords;
        // Redraws so draw picks up the new guide lines; null removes them, since
        // PointerWritingView.draw skips null arrays.
        invalidate();
    }

    public boolean isTapGesture(Gesture gesture) {
        // Without a tap listener nothing counts as a tap, so every touch-up reaches the subclass
        // onTouchUp.
        if (tapListener == null || gesture == null) {
            return false;
        }
        int count = gesture.getStrokesCount();
        // For example, with unitScale 2 the threshold is 16: one stroke of length 10 is a tap,
        // while any two-stroke gesture never is.
        return (count == 1) && (gesture.getLength() < maxTapLength);
    }

    public Paint.FontMetricsInt getFmi() {
        return parser.getFontMetrics();
    }

    public void setFmi(Paint.FontMetricsInt fmi) {
        parser.setFontMetrics(fmi);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The renderer runs only while the view is attached; the layout editor has none.
        if (!isInEditMode()) parser.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the renderer started in onAttachedToWindow.
        if (!isInEditMode()) parser.stopLooper();
    }

    protected abstract void onTouchDown(TouchSurface view, MotionEvent event);

    protected abstract void onTouchMove(TouchSurface view, MotionEvent event);

    protected abstract void onTouchCancel(TouchSurface view, MotionEvent event);

    protected abstract void onTouchUp(TouchSurface view, MotionEvent event);

    /**
     * Bridges TouchSurface callbacks to the view's abstract hooks, adding keyboard hiding and tap
     * handling.
     */
    private class TouchDispatcher implements TouchListener {
        @Override
        public void onTouchDown(TouchSurface view, MotionEvent event) {
            // Hides the soft keyboard on every touch-down before the subclass sees the event.
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
            BaseWritingView.this.onTouchDown(view, event);
        }

        @Override
        public void onTouchUp(TouchSurface view, MotionEvent event) {
            if(isTapGesture(view.getGesture())) {
                // A tap goes to the listener with the up event and the gesture is cleared, so the
                // subclass onTouchUp never sees it and queues nothing.
                tapListener.onSingleTapConfirmed(event);
                clearGesture();
            } else {
                BaseWritingView.this.onTouchUp(view, event);
            }
        }

        @Override
        public void onTouchCancel(TouchSurface view, MotionEvent event) {
            BaseWritingView.this.onTouchCancel(view, event);
        }

        @Override
        public void onTouchMove(TouchSurface view, MotionEvent event) {
            BaseWritingView.this.onTouchMove(view, event);
        }
    }
}
