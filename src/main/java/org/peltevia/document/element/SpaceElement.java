/*
 * Represents a space as an invisible box a third of the base size on each side. toSpannable gives
 * a P-mode span over an empty picture, and getText yields a single space. toBytes writes only the
 * SPACE code.
 */
package org.peltevia.document.element;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.RectF;
import android.graphics.drawable.PictureDrawable;
import android.text.SpannableString;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.peltevia.TcApplication;
import org.peltevia.document.graphics.SpanFactory;
import org.peltevia.render.GestureRenderer.LabelMode;

public class SpaceElement extends BaseElement {

	private Float width = TcApplication.baseSize / 3;
	private Float height = TcApplication.baseSize / 3;

	/**
	 * The box is fixed at construction from the base size at that moment.
	 */
	private RectF bounds = new RectF(0, 0, width, height);
	private Paint paint = new Paint();

	public SpaceElement() {
		// A transparent paint makes draw fill the box with nothing visible.
		paint.setColor(Color.TRANSPARENT);
	}

	@Override
	public SpannableString toSpannable() {
		PictureDrawable drawable = new PictureDrawable(new Picture());
		drawable.setBounds(0, 0, width.intValue(), height.intValue());
		// Unlike BreakLineElement, this uses a mode span with no newline, so it does not end a
		// line in a text view.
		return SpanFactory.createModeSpan(LabelMode.P, drawable, null, null, this);
	}

	@Override
	public ByteBuffer toBytes() {
		ByteBuffer bytes = ByteBuffer.wrap(ElementType.SPACE.getCode()
				.getBytes());
		((Buffer) bytes).clear();
		return bytes;
	}

	@Override
	public String getText() {
		return " ";
	}

	@Override
	public ElementType getType() {
		return ElementType.SPACE;
	}

	@Override
	public int getWidth() {
		return width.intValue();
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawRect(bounds, paint);
	}

	@Override
	public int getHeight() {
		return height.intValue();
	}

}
