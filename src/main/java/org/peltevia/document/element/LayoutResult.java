package org.peltevia.document.element;

import java.util.List;

/**
 * Result of LayoutEngine.layout. lineBreaks holds the last element index of each full page,
 * always starting with 0.
 */
public class LayoutResult {

	private int lineCount;
	private int elementCount;
	private List<Integer> lineBreaks;

	public int getLineCount() {
		return lineCount;
	}

	public void setLineCount(int lineCount) {
		this.lineCount = lineCount;
	}

	public int getElementCount() {
		return elementCount;
	}

	public void setElementCount(int elementCount) {
		this.elementCount = elementCount;
	}

	public List<Integer> getLineBreaks() {
		return lineBreaks;
	}

	public void setLineBreaks(List<Integer> lineBreaks) {
		this.lineBreaks = lineBreaks;
	}

}
