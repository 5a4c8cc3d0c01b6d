/*
 * Turns element types and serialized bytes back into Element objects. forType returns one shared
 * line-break or space instance per type and null for every other type. fromBytes builds a fresh
 * element from a buffer whose first two bytes are the type code.
 */
package org.peltevia.document.element;

import android.graphics.drawable.PictureDrawable;
import android.text.SpannableString;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.peltevia.document.graphics.SpanFactory;
import org.peltevia.render.GestureRenderer.LabelMode;
import org.peltevia.render.RenderThread.RenderSpeed;

public class ElementFactory {
	/**
	 * Created on the first request, then handed to every later caller of forType. Callers
	 * therefore share one object, along with its observer list.
	 */
	private static Element breakLineInstance;
	private static Element spaceInstance;

	public static final Element forType(ElementType elementType) {
		Element element = null;
		switch (elementType) {
		case BREAKLINE:
			if (breakLineInstance == null) {
				breakLineInstance = new BreakLineElement();
			}
			element = breakLineInstance;
			break;
		case SPACE:
			if (spaceInstance == null) {
				spaceInstance = new SpaceElement();
			}
			element = spaceInstance;
		default:
			break;
		}
		return element;
	}

	public static Element fromBytes(byte[] buffer, Float pageWidth) {
		return fromBytes(buffer, RenderSpeed.FATEST, pageWidth);
	}

	/**
	 * Reads a two-byte type code; only HANDWRITEWORD_A6 then reads an int length and that many
	 * bytes for parse. An unknown code makes type null, and the switch throws
	 * NullPointerException. TEXTWORD reads the rest as its text and NONE yields null.
	 */
	public static Element fromBytes(byte[] buffer, RenderSpeed speed,
			Float pageWidth) {
		ElementType type;
		byte[] typeCode = new byte[2];
		byte[] payload;
		Element element = null;
		ByteBuffer bytes = ByteBuffer.wrap(buffer);
		((Buffer) bytes).clear();
		bytes.get(typeCode);
		type = ElementType.fromCode(new String(typeCode));
		switch (type) {
		case TEXTWORD:
			// The text is every byte after the two-byte code, decoded with the platform charset,
			// as TextElement.toBytes encodes it.
			element = new TextElement(new String(buffer, 2, buffer.length - 2));
			break;
		case BREAKLINE:
			element = new BreakLineElement();
			break;
		case SPACE:
			element = new SpaceElement();
			break;
		case HANDWRITEWORD_A6:
			element = new InkWordElement();
			// Reads the payload length that InkWordElement.toBytes writes straight after the code,
			// then reads exactly that many bytes.
			payload = new byte[bytes.getInt()];
			bytes.get(payload);
			((InkWordElement) element).parse(payload, pageWidth);
			// At NORMAL speed or above, the parsed picture becomes a P-mode span sized to the
			// scaled word and is stored as its text. Below NORMAL, the text stays unset.
			if (speed.getValue() >= RenderSpeed.NORMAL.getValue()) {
				PictureDrawable drawable = new PictureDrawable(((InkWordElement) element)
						.getPicture());
				drawable.setBounds(0, 0, element.getWidth(), element.getHeight());
				SpannableString span = SpanFactory.createModeSpan(LabelMode.P, drawable,
						null, null, element);
				((InkWordElement) element).setText(span);
			}
			break;
		}
		return element;
	}
}
