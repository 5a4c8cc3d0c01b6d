/*
 * Input filter that drops an insertion outright when the whole source exceeds maxLength. Length is
 * measured either in chars or by SpannableText.getPlainLength; otherwise the standard LengthFilter
 * applies and trims against the existing text.
 */
package org.peltevia.utils;

import android.text.InputFilter;
import android.text.Spanned;

public class LengthLimitFilter extends InputFilter.LengthFilter {
    private int maxLength;
    private boolean useCharWidth;

    public LengthLimitFilter(int max) {
        this(max, false);
    }

    public LengthLimitFilter(int maxLength, boolean useCharWidth) {
        super(maxLength);
        this.maxLength = maxLength;
        this.useCharWidth = useCharWidth;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        int length = useCharWidth ?
                new SpannableText(source).getPlainLength() : source.length();
        // Returning "" discards the inserted text. The check measures all of source, not just the
        // start..end range.
        if (length > maxLength)
            return "";
        else
            return super.filter(source, start, end, dest, dstart, dend);
    }
}
