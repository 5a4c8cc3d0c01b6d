/*
 * Placeholder element of type NONE with zero size and no drawing. It serializes as the NONE code
 * alone, which ElementFactory.fromBytes turns back into null.
 */
package org.peltevia.document.element;

import android.graphics.Canvas;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class NullElement extends BaseElement {

	@Override
	public ElementType getType() {
		return ElementType.NONE;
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
		ByteBuffer bytes = ByteBuffer.wrap(ElementType.NONE.getCode()
				.getBytes());
		((Buffer) bytes).clear();
		return bytes;
	}

}
