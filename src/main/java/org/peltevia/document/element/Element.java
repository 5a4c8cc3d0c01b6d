/*
 * Contract for each document item: a type code, spannable and plain-text forms, byte
 * serialization, a drawn size, a canvas draw and a context hook.
 */
package org.peltevia.document.element;

import android.content.Context;
import android.graphics.Canvas;
import android.text.SpannableString;

import java.nio.ByteBuffer;

public interface Element {

	public ElementType getType();

	public SpannableString toSpannable();

	public ByteBuffer toBytes();

	public String getText();

	public int getWidth();

	public void draw(Canvas canvas);

	public int getHeight();

	public void attachContext(Context context);
}
