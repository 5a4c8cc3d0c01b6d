package org.peltevia.document.element;

import java.util.ArrayList;
import java.util.List;

import org.peltevia.TcApplication;

public class LayoutEngine {

	/**
	 * Wraps on a BREAKLINE or when the next element would reach lineWidth. When the new line's top
	 * plus three quarters of lineSpacing reaches pageHeight, the page's last index is recorded (a
	 * BREAKLINE stays on its page, a wrapped element starts the next) and pageTop restarts at gapSize.
	 */
	public static final LayoutResult layout(List<Element> elements, float lineWidth, float pageHeight,
											float lineSpacing, boolean reset) {
		List<Integer> lineBreaks = new ArrayList<Integer>();
		float lineHeight = lineSpacing;
		float lineLeft = 0f;
		float pageTop = TcApplication.gapSize;
		int elementCount = 0;

		elementCount = elements.size();
		lineBreaks.clear();
		// Index 0 always comes first, so lineBreaks is never empty.
		lineBreaks.add(0);
		for (int i = 0; i < elementCount; i++) {
			Element element = elements.get(i);
			if (ElementType.BREAKLINE == element.getType() ||
					lineLeft + Math.min(element.getWidth(), lineWidth) >= lineWidth) {
				pageTop += lineHeight;
				lineHeight = Math.max(lineSpacing, element.getHeight());
				lineLeft = 0;
				// With lineSpacing 40 and pageHeight 400, an index is recorded once pageTop >=
				// 370.
				if (pageTop + lineSpacing * (0.75f) >= pageHeight) {
					lineBreaks.add(ElementType.BREAKLINE == element.getType() ? i : i - 1);
					pageTop = TcApplication.gapSize;
				}
			} else {
				lineHeight = Math.max(lineHeight, element.getHeight());
			}
			lineLeft += Math.min(element.getWidth(), lineWidth);
		}
		LayoutResult result = new LayoutResult();
		result.setElementCount(elements.size());
		result.setLineCount(lineBreaks.size() < 1 ? 1 : lineBreaks.size());
		result.setLineBreaks(lineBreaks);
		return result;
	}
}
