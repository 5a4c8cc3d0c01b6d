/*
 * Declares two notifications: a region change described by four ints, and a reset.
 */
package org.peltevia.gesture;

public interface GestureCallback {
    void onRegionChanged(int count, int caret, int lineCount, int line);

    void onReset();
}
