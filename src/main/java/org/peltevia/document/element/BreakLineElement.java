/*
 * Represents a line break as a small filled glyph, a third of the base size on each side. The
 * constructor builds the glyph path once and fits it into that box. toSpannable gives text views a
 * newline span, and draw paints the prepared path. toBytes writes only the type code.
 */
package org.peltevia.document.element;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.RectF;
import android.graphics.drawable.PictureDrawable;
import android.text.SpannableString;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.peltevia.TcApplication;
import org.peltevia.document.graphics.SpanFactory;

public class BreakLineElement extends BaseElement {
	private Float width = TcApplication.baseSize / 3;
	private Float height = TcApplication.baseSize / 3;
	private RectF bounds = new RectF(0, 0, width, height);

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Path path;

	public BreakLineElement() {
		paint.setColor(Color.parseColor("#DEDEDE"));
		paint.setStyle(Paint.Style.FILL);
		path = new Path();
		path.moveTo(0.8f, 2.0f);
		path.lineTo(2.3f, 0.5f);
		path.lineTo(2.3f, 1.5f);
		path.lineTo(3.5f, 1.5f);
		path.quadTo(4.5f, 1.5f, 4.5f, 2.5f);
		path.lineTo(4.5f, 4.0f);
		path.quadTo(3.75f, 4.5f, 3.5f, 4.0f);
		path.lineTo(3.5f, 3.0f);
		path.quadTo(3.5f, 2.5f, 3.0f, 2.5f);
		path.lineTo(2.3f, 2.5f);
		path.lineTo(2.3f, 3.5f);
		path.close();
		RectF rect = new RectF();
		path.computeBounds(rect, true);
		Matrix matrix = new Matrix();
		// Fits the path's own bounds into the width×height box, keeping its aspect ratio and
		// centred. It then mirrors the path about y=0, so the glyph lies at negative y.
		matrix.setRectToRect(rect, bounds, Matrix.ScaleToFit.CENTER);
		matrix.postScale(1f, -1f);
		path.transform(matrix);
	}

	@Override
	public ElementType getType() {
		return ElementType.BREAKLINE;
	}

	@Override
	public SpannableString toSpannable() {
		// The drawable records an empty Picture; only its bounds matter, so the span takes up
		// width×height.
		PictureDrawable drawable = new PictureDrawable(new Picture());
		drawable.setBounds(0, 0, width.intValue(), height.intValue());
		return SpanFactory.createTextSpan("\n", drawable, null, this);
	}

	@Override
	public ByteBuffer toBytes() {
		// clear sets the position to 0 and the limit to the capacity, so a reader gets the whole
		// code.
		ByteBuffer bytes = ByteBuffer.wrap(ElementType.BREAKLINE.getCode()
				.getBytes());
		((Buffer) bytes).clear();
		return bytes;
	}

	@Override
	public String getText() {
		// Returns the type name, not a newline character, so DocumentEditor.toText shows the word
		// BREAKLINE here.
		return ElementType.BREAKLINE.name();
	}

	@Override
	public int getWidth() {
		return width.intValue();
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawPath(path, paint);
	}

	@Override
	public int getHeight() {
		return height.intValue();
	}

}
