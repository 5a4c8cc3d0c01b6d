/*
 * Paints a coloured label across one corner of a square view, either as a filled triangle or as a
 * diagonal band, with the text turned 45 degrees along the diagonal. XML attributes are read once
 * in the constructor with defaults, and each setter converts units where needed and calls
 * invalidate. onMeasure makes the view square, sized from the text width unless given an exact
 * size. onDraw builds the corner path for the chosen gravity, fills it, then passes the text to
 * drawCornerText or drawRotatedText; only the four exact corner gravities draw anything.
 */
package org.peltevia.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import org.peltevia.utils.AppResources.StyleableRes;

public class LabelView extends View {
    /**
     * Rotation in degrees; the sign passed to the text helpers picks which diagonal the text
     * follows.
     */
    private static final int ANGLE = 45;

    private String text;
    private int textColor;
    private float textSize;
    private boolean textBold;
    private boolean textAllCaps;

    private boolean fillTriangle;
    private int bgColor;
    private float minSize;
    private float padding;
    private int gravity;
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused on every draw; each branch resets it before adding points.
     */
    private Path trianglePath = new Path();

    public LabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
        // Centre alignment makes the x given to drawText the middle of the text, which both text
        // helpers rely on.
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public LabelView(Context context) {
        this(context, null);
    }

    private void loadAttributes(Context context, AttributeSet attributeSet) {
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, StyleableRes.LabelView);

        text = typedArray.getString(StyleableRes.LabelView_lv_text);
        // Missing text becomes empty, so the drawing and measuring code receives a non-null string
        // from this path.
        if (text == null) {
            text = "";
        }
        textColor = typedArray.getColor(StyleableRes.LabelView_lv_text_color, Color.parseColor("#ffffff"));
        textSize = typedArray.getDimension(StyleableRes.LabelView_lv_text_size, spToPx(11));
        textBold = typedArray.getBoolean(StyleableRes.LabelView_lv_text_bold, true);
        textAllCaps = typedArray.getBoolean(StyleableRes.LabelView_lv_text_all_caps, true);

        fillTriangle = typedArray.getBoolean(StyleableRes.LabelView_lv_fill_triangle, false);
        bgColor = typedArray.getColor(StyleableRes.LabelView_lv_background_color, Color.parseColor("#FF4081"));
        // fillTriangle must be read before this line because it chooses the default: 35dp for a
        // triangle, 50dp for a band.
        minSize = typedArray.getDimension(StyleableRes.LabelView_lv_min_size, fillTriangle ? dpToPx(35) : dpToPx(50));
        padding = typedArray.getDimension(StyleableRes.LabelView_lv_padding, dpToPx(3.5f));
        gravity = typedArray.getInt(StyleableRes.LabelView_lv_gravity, Gravity.TOP | Gravity.LEFT);

        typedArray.recycle();
    }

    /**
     * Setters only invalidate; none requests layout, so the size from onMeasure stays until a
     * layout happens for another reason.
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    /**
     * Takes sp and stores pixels, e.g. 11sp at scaled density 2 becomes 22px.
     */
    public void setTextSize(float sp) {
        this.textSize = spToPx(sp);
        invalidate();
    }

    public void setTextBold(boolean textBold) {
        this.textBold = textBold;
        invalidate();
    }

    public void setFillTriangle(boolean fillTriangle) {
        this.fillTriangle = fillTriangle;
        invalidate();
    }

    public void setTextAllCaps(boolean textAllCaps) {
        this.textAllCaps = textAllCaps;
        invalidate();
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
        invalidate();
    }

    public void setMinSize(float dp) {
        this.minSize = dpToPx(dp);
        invalidate();
    }

    /**
     * Band padding given in dp and stored as pixels; separate from the view padding read by
     * getPaddingLeft and getPaddingRight.
     */
    public void setPadding(float padding) {
        this.padding = dpToPx(padding);
        invalidate();
    }

    /**
     * onDraw compares with ==, so only TOP|LEFT, TOP|RIGHT, BOTTOM|LEFT or BOTTOM|RIGHT draw; any
     * other value, extra flags included, draws nothing.
     */
    public void setGravity(int gravity) {
        this.gravity = gravity;
        invalidate();
    }

    public String getText() {
        return text;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public boolean isTextBold() {
        return textBold;
    }

    public boolean isFillTriangle() {
        return fillTriangle;
    }

    public boolean isTextAllCaps() {
        return textAllCaps;
    }

    public int getBgColor() {
        return bgColor;
    }

    public float getMinSize() {
        return minSize;
    }

    public float getPadding() {
        return padding;
    }

    public int getGravity() {
        return gravity;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The height serves as the square's side; onMeasure gives both dimensions the same value.
        int width = getHeight();
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setFakeBoldText(textBold);
        backgroundPaint.setColor(bgColor);
        // Full line height: ascent is negative, so ascent -16 and descent 4 give 20.
        float textHeight = textPaint.descent() - textPaint.ascent();
        if (fillTriangle) {
            // Fills the half of the square on the upper-left side of the diagonal from (0, width)
            // to (width, 0).
            if (gravity == (Gravity.TOP | Gravity.LEFT)) {
                trianglePath.reset();
                trianglePath.moveTo(0, 0);
                trianglePath.lineTo(0, width);
                trianglePath.lineTo(width, 0);
                trianglePath.close();
                canvas.drawPath(trianglePath, backgroundPaint);
                drawCornerText(width, -ANGLE, canvas, true);
            } else if (gravity == (Gravity.TOP | Gravity.RIGHT)) {
                trianglePath.reset();
                trianglePath.moveTo(width, 0);
                trianglePath.lineTo(0, 0);
                trianglePath.lineTo(width, width);
                trianglePath.close();
                canvas.drawPath(trianglePath, backgroundPaint);
                drawCornerText(width, ANGLE, canvas, true);
            } else if (gravity == (Gravity.BOTTOM | Gravity.LEFT)) {
                trianglePath.reset();
                trianglePath.moveTo(0, width);
                trianglePath.lineTo(0, 0);
                trianglePath.lineTo(width, width);
                trianglePath.close();
                canvas.drawPath(trianglePath, backgroundPaint);
                drawCornerText(width, ANGLE, canvas, false);
            } else if (gravity == (Gravity.BOTTOM | Gravity.RIGHT)) {
                trianglePath.reset();
                trianglePath.moveTo(width, width);
                trianglePath.lineTo(0, width);
                trianglePath.lineTo(width, 0);
                trianglePath.close();
                canvas.drawPath(trianglePath, backgroundPaint);
                drawCornerText(width, -ANGLE, canvas, false);
            }
        } else {
            // The band is padding*2 + textHeight thick across its width; at 45 degrees that
            // becomes sqrt(2) times as long on each edge, so padding 7 and textHeight 20 give 34
            // thick and about 48.1 along the edges.
            double bandEdge = (padding * 2 + textHeight) * Math.sqrt(2);

            if (gravity == (Gravity.TOP | Gravity.LEFT)) {
                trianglePath.reset();
                // With width 140 and bandEdge 48.1, the band lies between the diagonal through
                // (0,140) and (140,0) and the parallel line through (0,91.9) and (91.9,0).
                trianglePath.moveTo(0, (float) (width - bandEdge));
                trianglePath.lineTo(0, width);
                trianglePath.lineTo(width, 0);
                trianglePath.lineTo((float) (width - bandEdge), 0);
                trianglePath.close();
                canvas.drawPath(trianglePath, backgroundPaint);
                drawRotatedText(width, -ANGLE, canvas, textHeight, true);
            } else if (gravity == (Gravity.TOP | Gravity.RIGHT)) {
                trianglePath.reset();
                trianglePath.moveTo(0, 0);
                trianglePath.lineTo((float) bandEdge, 0);
                trianglePath.lineTo(width, (float) (width - bandEdge));
                trianglePath.lineTo(width, width);
                trianglePath.close();
                canvas.drawPath(trianglePath, backgroundPaint);
                drawRotatedText(width, ANGLE, canvas, textHeight, true);
            } else if (gravity == (Gravity.BOTTOM | Gravity.LEFT)) {
                trianglePath.reset();
                trianglePath.moveTo(0, 0);
                trianglePath.lineTo(0, (float) bandEdge);
                trianglePath.lineTo((float) (width - bandEdge), width);
                trianglePath.lineTo(width, width);
                trianglePath.close();
                canvas.drawPath(trianglePath, backgroundPaint);
                drawRotatedText(width, ANGLE, canvas, textHeight, false);
            } else if (gravity == (Gravity.BOTTOM | Gravity.RIGHT)) {
                trianglePath.reset();
                trianglePath.moveTo(0, width);
                trianglePath.lineTo((float) bandEdge, width);
                trianglePath.lineTo(width, (float) bandEdge);
                trianglePath.lineTo(width, 0);
                trianglePath.close();
                canvas.drawPath(trianglePath, backgroundPaint);
                drawRotatedText(width, -ANGLE, canvas, textHeight, false);
            }
        }
    }

    private void drawRotatedText(int width, float rotate, Canvas canvas, float textHeight, boolean onTop) {
        canvas.save();
        canvas.rotate(rotate, width / 2f, width / 2f);
        // Moves the text centre half the band thickness away from the square's centre; onTop picks
        // the upward direction in the rotated frame.
        float offset = onTop ? -(padding * 2 + textHeight) / 2 : (padding * 2 + textHeight) / 2;
        // Subtracting half of descent plus ascent centres the glyphs on width/2 + offset; width
        // 140, ascent -16, descent 4 and thickness 34 give 70 + 6 - 17 = 59.
        float baseline = width / 2 - (textPaint.descent() + textPaint.ascent()) / 2 + offset;
        canvas.drawText(
                textAllCaps ? text.toUpperCase() : text,
                getPaddingLeft() + (width - getPaddingLeft() - getPaddingRight()) / 2,
                baseline,
                textPaint
        );
        canvas.restore();
    }

    private void drawCornerText(int width, float rotate, Canvas canvas, boolean onTop) {
        canvas.save();
        canvas.rotate(rotate, width / 2f, width / 2f);
        float offset;
        if (onTop) {
            // A quarter of the side from the centre keeps the text inside the triangle, e.g. width
            // 140 gives an offset of -35.
            offset = -width / 4;
        } else {
            offset = width / 4;
        }
        float baseline = width / 2 - (textPaint.descent() + textPaint.ascent()) / 2 + offset;
        canvas.drawText(
                textAllCaps ? text.toUpperCase() : text,
                getPaddingLeft() + (width - getPaddingLeft() - getPaddingRight()) / 2,
                baseline,
                textPaint
        );
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the width spec is measured and the height spec is ignored, so the view stays
        // square.
        int measureSize = measureSize(widthMeasureSpec);
        setMeasuredDimension(measureSize, measureSize);
    }


    private int measureSize(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int result = specSize;
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            // View padding here, not the label's padding field.
            int padding = getPaddingLeft() + getPaddingRight();
            // The paint is set up here because measuring can run before the first onDraw, and
            // measureText depends on the text size.
            textPaint.setColor(textColor);
            textPaint.setTextSize(textSize);

            int textWidth = (int) textPaint.measureText(text + "");
            // Example: no view padding and text 60px wide give 84; an AT_MOST limit of 50 cuts it
            // to 50, then a minSize of 100 raises it to 100, so minSize can exceed the parent's
            // limit.
            result = (int) ((padding + textWidth) * Math.sqrt(2));
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
            result = (int) Math.max(minSize, result);
        }
        return result;
    }

    protected int dpToPx(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel, e.g. 3.5dp at
        // density 3 gives 11.
        return (int) (dpValue * scale + 0.5f);
    }

    protected int spToPx(float spValue) {
        final float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scaledDensity + 0.5f);
    }
}
