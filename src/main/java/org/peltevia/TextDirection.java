/*
 * Lists text layout directions. Each one carries an English code and a Chinese label, and getLabel
 * picks between them.
 */
package org.peltevia;

import android.support.v4.util.Pair;

/**
 * 排版方向
 */
public enum TextDirection {
    RTL(Pair.create("RTL", "右到左"));
    

    private Pair<String, String> labels;

    TextDirection(Pair<String, String> labelMap) {
        this.labels = labelMap;
    }

    /**
     * @param cnSupport 是否支持汉字
     */
    public String getLabel(boolean cnSupport) {
    	// second holds the Chinese label and first the English code.
    	return cnSupport ? labels.second : labels.first;
    }
}
