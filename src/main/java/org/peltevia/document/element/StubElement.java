/*
 * A NONE-typed element whose setters ignore their input and whose getters return empty strings or
 * zero. The text constructor discards its argument. toBytes returns null, so it has no serialized
 * form.
 */
package org.peltevia.document.element;

import android.graphics.Canvas;

import java.nio.ByteBuffer;

public class StubElement extends BaseElement {

	public StubElement() {
	}

	public StubElement(String text) {
		this();
	}

	public void setVisible(boolean visible) {

	}

	public void setSize(int size) {

	}

	public void setSelected(boolean selected) {

	}

	public String getLabel() {
		return "";
	}

	public String getTitle() {
		return "";
	}

	public void setData(byte[] data) {
	}

	public int getCount() {
		return 0;
	}

	public int getSize() {
		return 0;
	}

	@Override
	public ByteBuffer toBytes() {
		return null;
	}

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

}
