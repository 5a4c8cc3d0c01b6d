/*
 * Extends SpannableStringBuilder with getPlainLength, which counts the text under each
 * CharacterStyle span as a single character.
 */
package org.peltevia.utils;

import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;

public class SpannableText extends SpannableStringBuilder {


    public SpannableText(CharSequence text) {
        super(text);
    }

    public SpannableText(SpannableStringBuilder spannableStringBuilder) {
        super(spannableStringBuilder);
    }

    /**
     * Works on a copy so this text keeps its spans. It deletes each span's range, then adds one
     * per deleted span. For example, "ab link c" with one span over "link" has length 9: deleting
     * 4 characters leaves 5, plus 1 gives 6. A span whose start reads -1 in the copy is skipped.
     */
    public int getPlainLength() {
        int len = length();
        CharacterStyle[] spans = getSpans(0, len, CharacterStyle.class);
        int count = 0;
        SpannableStringBuilder tmp = new SpannableStringBuilder(this);
        if(spans == null)
            return tmp.length();
        for(int i=0;i<spans.length;i++)
        {
            int start = -1;
            if((start = tmp.getSpanStart(spans[i])) != -1) {
                count ++;
                tmp.delete(start, tmp.getSpanEnd(spans[i]));
            }
        }
        return tmp.length() + count;
    }
}
