package org.peltevia.gesture;

public interface GestureCallback {
    void onRegionChanged(int col0, int line0, int col1, int line1);

    void onReset();
}
