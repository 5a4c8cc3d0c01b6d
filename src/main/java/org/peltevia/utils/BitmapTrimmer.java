/*
 * Crops a bitmap to the smallest rectangle holding every pixel whose ARGB value is nonzero, and
 * recycles bitmaps behind a device check. trim runs four scans in turn: left, top, right, bottom.
 * Each later scan starts from the bounds found by earlier ones, which is valid because no content
 * lies outside them.
 */
package org.peltevia.utils;

import android.graphics.Bitmap;

public class BitmapTrimmer {
    public static Bitmap trim(Bitmap bitmap) {
        int top = 0;
        int left = 0;
        int bottom = 0;
        int right = 0;

        left = Integer.MAX_VALUE;
        top = Integer.MAX_VALUE;
        right = Integer.MIN_VALUE;
        bottom = Integer.MIN_VALUE;

        // get the bounds of the non-transparent content
        int mHeight = bitmap.getHeight();
        int mWidth = bitmap.getWidth();

        boolean found = false;
        // This scan goes column by column, and the first column holding any nonzero pixel is the
        // left edge. Only a value of exactly 0 counts as empty, so a fully transparent pixel with
        // nonzero colour bits counts as content.
        for (int x = 0; x < mWidth; x++) {
            for (int y = 0; y < mHeight; y++) {
                int color = bitmap.getPixel(x, y);
                if (color != 0) {
                    left = x;
                    found = true;

                    break;
                }
            }

            if (found) {
                break;
            }
        }

        // left keeps its sentinel only when no pixel was found, which means the whole bitmap is
        // empty.
        if (left == Integer.MAX_VALUE) {
            // bitmap is blank, no content

            return null;
        }

        found = false;
        for (int y = 0; y < mHeight; y++) {
            // Columns before left are known to be empty, so each row scan can start at left.
            for (int x = left; x < mWidth; x++) {
                int color = bitmap.getPixel(x, y);
                if (color != 0) {
                    top = y;
                    found = true;
                    break;
                }
            }

            if (found) {
                break;
            }
        }

        found = false;
        for (int x = mWidth - 1; x >= left; x--) {
            for (int y = top; y < mHeight; y++) {
                int color = bitmap.getPixel(x, y);
                if (color != 0) {
                    right = x;
                    found = true;
                    break;
                }
            }
            if (found) {
                break;
            }
        }

        found = false;
        // Checking columns left..right is enough because content lies only there. For example, a
        // 10x10 bitmap with one pixel at (3,5) gives left 3, top 5, right 3, bottom 5 and a 1x1
        // crop.
        for (int y = mHeight - 1; y >= top; y--) {
            for (int x = left; x <= right; x++) {
                int color = bitmap.getPixel(x, y);
                if (color != 0) {
                    bottom = y;
                    found = true;
                    break;
                }
            }
            if (found) {
                break;
            }
        }

        // right and bottom are inclusive
        Bitmap result = Bitmap.createBitmap(bitmap, left, top, right - left + 1,
                bottom - top + 1);

        return result;
    }

    /**
     * Does nothing when DeviceUtils reports recycling disabled, when the bitmap is null, or when
     * it is already recycled. Any exception from recycle is swallowed.
     */
    public static void recycleSafely(Bitmap bitmap) {
        if (DeviceUtils.isBitmapRecycleDisabled()) {
            return;
        }

        if (bitmap == null) {
            return;
        }

        try {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } catch (Exception ex) {

        }
    }
}
