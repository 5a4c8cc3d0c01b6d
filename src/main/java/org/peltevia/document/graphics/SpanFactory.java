package org.peltevia.document.graphics;

import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;

import org.peltevia.date.DateUtils;
import org.peltevia.document.element.Element;
import org.peltevia.render.GestureRenderer.LabelMode;
import org.peltevia.text.span.FontMetricsImageSpan;

/**
 * Turns an element's picture into text: a FontMetricsImageSpan that shows the drawable and keeps
 * the element as its holder, over the text the element stands for.
 */
public class SpanFactory {

    /**
     * @param text the text the picture covers, such as "\n" for a line break
     */
    public static SpannableString createTextSpan(String text, Drawable drawable,
            Paint.FontMetricsInt fontMetrics, Element holder) {
        SpannableString span = new SpannableString(text);
        span.setSpan(new FontMetricsImageSpan(drawable, DynamicDrawableSpan.ALIGN_BOTTOM, fontMetrics, holder),
                0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * @param text the covered text, or null for the mode's label: P the object replacement
     *             character, TIMESTAMP the current time, XMLSTR a tag of the element's type code
     */
    public static SpannableString createModeSpan(LabelMode mode, Drawable drawable, String text,
            Paint.FontMetricsInt fontMetrics, Element holder) {
        if (text == null) {
            switch (mode) {
                case TIMESTAMP:
                    text = DateUtils.currentTimestamp();
                    break;
                case XMLSTR:
                    text = "<" + holder.getType().getCode() + "/>";
                    break;
                default:
                    text = "\uFFFC";
            }
        }
        return createTextSpan(text, drawable, fontMetrics, holder);
    }

    /**
     * The size src takes when scaled, keeping its proportions, to fit within dst; at the origin.
     */
    public static RectF computeFitRect(float srcWidth, float srcHeight, float dstWidth, float dstHeight) {
        float scale = Math.min(dstWidth / srcWidth, dstHeight / srcHeight);
        return new RectF(0, 0, srcWidth * scale, srcHeight * scale);
    }
}
