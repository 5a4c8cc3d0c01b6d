/*
 * Draws the theme's list divider below each row of a RecyclerView and reserves room for it. The
 * builder reads the drawable once and hands it, with a fixed margin, to the decoration.
 * getItemOffsets then pads each item's bottom by the drawable's height, and onDraw paints the
 * drawable into that gap for every child attached at draw time.
 */
package org.peltevia.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Item decoration for vertical {@code LinearLayoutManager} lists: the theme's list divider under
 * every row, inset by the margin at both ends.
 * <p/>
 * Usage: recyclerView.addItemDecoration(Decorations.createBuilder(context).setMargin(0).build());
 */
public class LegacyDivider extends RecyclerView.ItemDecoration {

    private final static int[] DIVIDER_ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private final Drawable divider;
    private final int margin;

    LegacyDivider(Drawable divider, int margin) {
        this.divider = divider;
        this.margin = margin;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom is padded, by the divider's height, so the divider drawn in onDraw fills
        // this gap instead of covering the next row.
        outRect.set(0, 0, 0, divider.getIntrinsicHeight());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Both ends skip the list's padding plus the margin: with width 1080, padding 16 on each
        // side and margin 24, the divider runs from 40 to 1040.
        final int left = parent.getPaddingLeft() + margin;
        final int right = parent.getWidth() - parent.getPaddingRight() - margin;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Adding the bottom margin and the translation keeps the divider attached to a row
            // that is moving in an item animation.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            divider.setBounds(left, top, right, top + divider.getIntrinsicHeight());
            divider.draw(c);
        }
    }

    public static class LegacyBuilder {
        private final Context context;
        private int margin;

        LegacyBuilder(Context context) {
            this.context = context;
        }

        /** Pixels left free at each end of a divider. */
        public LegacyBuilder setMargin(int margin) {
            this.margin = margin;
            return this;
        }

        public LegacyDivider build() {
            TypedArray styledAttributes = context.obtainStyledAttributes(DIVIDER_ATTRS);
            Drawable divider = styledAttributes.getDrawable(0);
            // The TypedArray is returned once the drawable has been read from index 0.
            styledAttributes.recycle();
            return new LegacyDivider(divider, margin);
        }
    }
}
