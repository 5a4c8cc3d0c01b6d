/*
 * Supplies empty defaults for an element's spannable, text and context hook, and makes each
 * subclass an Observable.
 */
package org.peltevia.document.element;

import android.content.Context;
import android.text.SpannableString;

import java.util.Observable;

public abstract class BaseElement extends Observable implements Element {

	@Override
	public SpannableString toSpannable() {
		return new SpannableString("");
	}

	@Override
	public String getText() {
		return "";
	}

	@Override
	public void attachContext(Context context) {

	}

}
