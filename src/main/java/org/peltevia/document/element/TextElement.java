/*
 * Wraps a plain string as a TEXTWORD element with zero width and height and no drawing, so it adds
 * no width during layout.
 */
package org.peltevia.document.element;

import android.graphics.Canvas;
import android.text.SpannableString;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class TextElement extends BaseElement {

	private String text;

	public TextElement(String text) {
		this.text = text;
	}

	public TextElement(char c) {
		this.text = String.valueOf(c);
	}

	@Override
	public SpannableString toSpannable() {
		return new SpannableString(text);
	}

	@Override
	public String getText() {
		return text;
	}

	@Override
	public ElementType getType() {
		return ElementType.TEXTWORD;
	}

	@Override
	public int getWidth() {
		return 0;
	}

	@Override
	public void draw(Canvas canvas) {

	}

	@Override
	public int getHeight() {
		return 0;
	}

	@Override
	public ByteBuffer toBytes() {
		// Writes the code followed by the text in the platform charset. ElementFactory.fromBytes
		// reads everything after the first two bytes back as the text.
		ByteBuffer bytes = ByteBuffer.wrap((ElementType.TEXTWORD.getCode() + this.text).getBytes());
		((Buffer) bytes).clear();
		return bytes;
	}

}
