package org.peltevia.gesture.graphics;

import android.graphics.Bitmap;

/**
 * Square bitmaps of one colour that stand in for a word not drawn yet.
 */
public class PlaceholderFactory {

    public static Bitmap create(int size, int color) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(size, 1), Math.max(size, 1), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }
}
