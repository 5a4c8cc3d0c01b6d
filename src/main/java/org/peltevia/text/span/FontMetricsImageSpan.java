/*
 * An ImageSpan that draws its image higher than the line bottom by a stored font-metrics offset,
 * and keeps a reference to an Element.
 */
package org.peltevia.text.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import org.peltevia.document.element.Element;

public class FontMetricsImageSpan extends ImageSpan {
	private static final String TAG = FontMetricsImageSpan.class.getSimpleName();
	private FontMetricsInt fontMetrics;
	private Element holder;

	public Element getHolder() {
		return holder;
	}

	public void setHolder(Element holder) {
		this.holder = holder;
	}

	public FontMetricsImageSpan(Drawable d, int verticalAlignment,
			FontMetricsInt fontMetricsInt, Element holder) {
		super(d, verticalAlignment);
		fontMetrics = fontMetricsInt;
		this.holder = holder;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end,
			float x, int top, int y, int bottom, Paint paint) {
		// Passes a smaller bottom to ImageSpan so the image rises by fontMetrics.bottom pixels;
		// bottom 100 with fontMetrics.bottom 8 draws as if the line ended at 92. Without metrics
		// the line bottom is used unchanged.
		super.draw(canvas, text, start, end, x, top, y, fontMetrics == null ? bottom
				: bottom - fontMetrics.bottom, paint);
	}
}
