/*
 * Holds a document as an ordered element list with a caret index and reports changes to observers
 * as EditEvents. Insert, append, removal and clear all end in moveCaret. moveCaret clamps the
 * caret, reruns LayoutEngine.layout to refresh lineBreaks and lineIndex, then notifies. refresh,
 * notifyPosition, notifyLine and the line-step methods reuse the cached lineBreaks, so they
 * reflect the last layout only. setElements replaces the list without sending any event. lineWidth
 * and pageHeight stay 0 until they are set.
 */
package org.peltevia.document.element;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.peltevia.TcApplication;

public class DocumentEditor extends Observable implements Observer {

	private static final String TAG = DocumentEditor.class.getSimpleName();

	/** 光标所在行 */
	private int lineIndex;

	/**
	 * First element index of the caret's line. It is cached by moveCaret and the line-step methods
	 * and reused by refresh.
	 */
	private int lineStart;

	/**
	 * Observer payload: start and end form a range, caret is the caret index, count is the element
	 * count, and lineCount is the number of lineBreaks entries.
	 */
	public class EditEvent {
		public int start, end, caret, count, line, lineCount;

		public EditEvent(int start, int end, int position, int count, int line, int lineCount) {
			this.start = start;
			this.end = end;
			this.caret = position;
			this.count = count;
			// Stored one-based; callers pass the zero-based lineIndex.
			this.line = line + 1;
			this.lineCount = lineCount;
		}
	}

	private int position, elementCount;
	private float lineSpacing = TcApplication.baseSize;
	protected List<Element> elements = new ArrayList<Element>();
	private float pageHeight, lineWidth;
	/**
	 * Last element index of each layout segment from the latest layout, starting with 0.
	 * lineStartOf adds one to each entry to get a start index.
	 */
	private List<Integer> lineBreaks = new ArrayList<Integer>();

	/**
	 * Copies the given list into the editor's own list. Caret, lineBreaks and observers are left
	 * untouched.
	 */
	public void setElements(List<Element> elements) {
		this.elements.clear();
		this.elements.addAll(elements);
		for (Element element : elements) {
			onElementAdded(element);
		}
	}

	/**
	 * Out-of-range indexes are clamped. For example, insert(99, e) on 3 elements adds e at index 3
	 * and puts the caret at 4.
	 */
	public void insert(int index, Element element) {
		if (index < 0) {
			index = 0;
		} else if (index > elements.size()) {
			index = elements.size();
		}
		elements.add(index, element);
		onElementAdded(element);
		moveCaret(index + 1);
	}

	public void append(Element element) {
		elements.add(element);
		onElementAdded(element);
		moveCaret(elements.size());
	}

	/**
	 * Out-of-range indexes are ignored. The caret moves to index-1, which clamp raises to 0 when
	 * index is 0.
	 */
	public void removeAt(int index) {
		if (index < elements.size() && index >= 0) {
			elements.remove(index);
			moveCaret(index - 1);
		}
	}

	/**
	 * Deletes the element just before the caret, as a text backspace does. The caret is clamped
	 * and stored first; at 0 nothing is removed and no event is sent.
	 */
	public void backspace() {
		position = clamp(position);
		if (position == 0) {
			return;
		}
		--position;
		elements.remove(position);
		moveCaret(position);
	}

	public int size() {
		return elements.size();
	}

	public SpannableStringBuilder toSpannable() {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		for (int i = 0; i < elements.size(); i++) {
			Element element = elements.get(i);
			SpannableString spannable = element.toSpannable();
			if (spannable != null) {
				builder.append(spannable);
			}
		}
		return builder;
	}

	public String toText() {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < elements.size(); i++) {
			Element element = elements.get(i);
			builder.append(element.getText());
		}
		return builder.toString();
	}

	public void clear() {
		elements.clear();
		moveCaret(0);
	}

	public List<Element> getElements() {
		return elements;
	}

	public Element getElement(int index) {
		if (index >= 0 && index < elements.size()) {
			return elements.get(index);
		}
		return null;
	}

	/**
	 * Inclusive on both ends. end is capped at the last index, but start is not checked, so a
	 * non-empty range needs start within 0..size-1.
	 */
	public ArrayList<Element> getRange(int start, int end) {
		ArrayList<Element> list = new ArrayList<Element>();
		end = Math.min(end, elements.size() - 1);
		for (int i = start; i <= end; i++) {
			list.add(elements.get(i));
		}
		return list;
	}

	/**
	 * Removes indexes to-1 down to from, so earlier indexes stay valid while deleting. A failed
	 * removal is printed and skipped, and the result is always true.
	 */
	public boolean removeRange(int from, int to) {
		for (int i = to - 1; i >= from; i--) {
			try {
				elements.remove(i);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		moveCaret(from);
		return true;
	}

	/**
	 * Inserting in reverse at a fixed index keeps range in its order. For example, [a,b] at 2 puts
	 * b at 2, then a at 2, giving a,b. The caret lands right after the block.
	 */
	public boolean insertAll(int index, List<Element> range) {
		for (int i = range.size() - 1; i >= 0; i--) {
			try {
				Element element = range.get(i);
				elements.add(index, element);
				onElementAdded(element);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		moveCaret(index + range.size());
		return true;
	}

	private void onElementAdded(Element element) {
	}

	public void moveCaret(int position) {
		// Clamps to 0..size, then locateLine reruns layout. lineStart and elementCount are cached
		// for events sent later without layout.
		this.position = clamp(position);
		int line = locateLine(this.position);
		setChanged();
		lineStart = lineStartOf(line);
		elementCount = elements.size();
		notifyObservers(new EditEvent(lineStart, elementCount, this.position,
				elementCount, line, lineBreaks.size()));
	}

	public void refresh() {
		// Observable.notifyObservers does nothing unless the changed flag is set. This call
		// resends the cached state.
		setChanged();
		notifyObservers(new EditEvent(lineStart, elementCount, position,
				elementCount, lineIndex, lineBreaks.size()));
	}

	/**
	 * Sends a zero-length range at position; the caret stays as it is.
	 */
	public void notifyPosition(int position) {
		setChanged();
		notifyObservers(new EditEvent(position, position, this.position,
				elementCount, lineIndex, lineBreaks.size()));
	}

	/**
	 * Puts line in the start slot of the event, with end set to the element count.
	 */
	public void notifyLine(int line) {
		setChanged();
		notifyObservers(new EditEvent(line, elementCount, this.position,
				elementCount, lineIndex, lineBreaks.size()));
	}

	private int clamp(int position) {
		int size = elements.size();
		if (position < 0) {
			position = 0;
		} else if (position > size) {
			position = size;
		}
		return position;
	}

	public Float getDefaultSpacing() {
		return TcApplication.baseSize;
	}

	public Float getDefaultLineWidth() {
		return 5 * TcApplication.unitScale;
	}

	public void setLineWidth(int width) {
		lineWidth = width;
	}

	public void setPageHeight(int height) {
		this.pageHeight = height;
	}

	public float getPageHeight() {
		return pageHeight;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	public int locateLine(int position) {
		LayoutResult result = LayoutEngine.layout(elements, lineWidth, pageHeight, lineSpacing, false);
		lineBreaks = result.getLineBreaks();

		int line = lineIndex = 0;
		for (int i = lineBreaks.size() - 1; i >= 0; i--) {
			int breakIndex = lineBreaks.get(i);
			if (position > breakIndex + 1) {
				line = lineIndex = i;
				break;
			}
		}
		return line;
	}

	public Integer lineStartOf(int line) {
		int lastIndex = lineBreaks.size() - 1;
		if (lastIndex >= 0 && (line > 0)) {
			line = line >= lastIndex ? lastIndex : line;
			return lineBreaks.get(line) + 1;
		}
		return 0;
	}

	public int getCaret() {
		return position;
	}

	/**
	 * Sets the caret without clamping, layout or an event. The next moveCaret or backspace clamps
	 * it.
	 */
	public void setCaret(int position) {
		this.position = position;
	}

	@Override
	public void update(Observable observable, Object data) {
		refresh();
	}

	/**
	 * Uses lineIndex and lineBreaks from the last locateLine without re-running layout; floored
	 * at 0.
	 */
	public void movePrevLine() {
		lineIndex = --lineIndex < 0 ? 0 : lineIndex;
		lineStart = lineStartOf(lineIndex);
		elementCount = elements.size();
		// The caret jumps to the first element of the new line.
		position = lineStart;
		setChanged();
		notifyObservers(new EditEvent(lineStart, elementCount, position,
				elementCount, lineIndex, lineBreaks.size()));
	}

	public void moveNextLine() {
		int lastIndex = lineBreaks.size() - 1;
		// Capped at the last lineBreaks entry. Before any layout the list is empty, so the cap is
		// -1 and lineStartOf then returns 0.
		lineIndex = ++lineIndex <= lastIndex ? lineIndex : lastIndex;
		lineStart = lineStartOf(lineIndex);
		elementCount = elements.size();
		position = lineStart;
		setChanged();
		notifyObservers(new EditEvent(lineStart, elementCount, position,
				elementCount, lineIndex, lineBreaks.size()));
	}

	/**
	 * Reruns layout for the current caret, so a changed lineWidth or pageHeight shows up in
	 * lineBreaks and the event.
	 */
	public void resetCaret() {
		moveCaret(position);
	}

	public int getLineIndex() {
		return lineIndex;
	}

	public int getLineCount() {
		return lineBreaks.size();
	}
}
