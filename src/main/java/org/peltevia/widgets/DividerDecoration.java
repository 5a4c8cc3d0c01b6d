/*
 * Reserves space and draws dividers between items of a horizontally scrolling RecyclerView driven
 * by a LinearLayoutManager. The Builder collects one drawable per adapter position plus optional
 * start and end drawables, and build hands its map straight to the decoration. getItemOffsets
 * opens a gap as wide as a drawable's intrinsic width beside an item, and onDraw paints that same
 * drawable into the gap at the parent's inner height. A reversed layout swaps every left and
 * right, and the last item gets only the end divider, never a per-position one.
 */
package org.peltevia.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.HashMap;

/**
 * Item decoration, for {@code LinearLayoutManager} horizontally scrolling
 * <p/>
 * Usage:
 * DividerDecoration decoration = Decorations.createDividerBuilder(this)
 * .addThemeDivider(0)
 * .addColorDivider(1, 0xFF0000, 1)
 * .addDivider(1, R.drawable.divider)
 * .setStartDivider(R.drawable.divider)
 * .setEndDivider(new ColorDrawable(0xFFFF0000))
 * .build();
 * recyclerView.addItemDecoration(decoration);
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * Styled-attribute request for the theme's android:listDivider; index 0 of the resulting array
     * refers to it.
     */
    private final static int[] DIVIDER_ATTRS = new int[]{
            android.R.attr.listDivider
    };

    /**
     * Keyed by adapter position; the drawable sits after that item (to its right, or to its left
     * when reversed), and positions without an entry get no gap.
     */
    private HashMap<Integer, Drawable> drawables;
    private Drawable startDivider, endDivider;

    public DividerDecoration(HashMap<Integer, Drawable> drawables, Drawable startDivider, Drawable endDivider) {
        this.drawables = drawables;
        this.startDivider = startDivider;
        this.endDivider = endDivider;
    }


    /**
     * Calls chain in any order; a second call for the same position, start or end replaces the
     * earlier drawable.
     */
    public static class Builder {
        private HashMap<Integer, Drawable> drawables = new HashMap<>();
        private Drawable startDivider, endDivider;
        private Context context;

        Builder(Context context) {
            this.context = context;
        }

        public Builder addThemeDivider(int position) {
            // Resolves the divider from the context's theme and takes the drawable out before the
            // array is recycled.
            TypedArray styledAttributes = context.obtainStyledAttributes(DIVIDER_ATTRS);
            addDivider(position, styledAttributes.getDrawable(0));
            styledAttributes.recycle();
            return this;
        }

        public Builder addColorDivider(int position, int color, int size) {
            // The subclass reports size as its intrinsic width, so the offset and the drawn width
            // both equal size (size 1 gives a 1px line); onDraw replaces these bounds before
            // drawing.
            Drawable shape = new ColorDrawable(color) { @Override public int getIntrinsicWidth() { return size; } };
            shape.setBounds(0, 0, 2, size);
            addDivider(position, shape);
            return this;
        }

        public Builder addDivider(int position, @DrawableRes int resid) {
            drawables.put(position, ContextCompat.getDrawable(context, resid));
            return this;
        }

        public Builder addDivider(int position, Drawable drawable) {
            drawables.put(position, drawable);
            return this;
        }

        public Builder setStartDivider(@DrawableRes int resid) {
            setStartDivider(ContextCompat.getDrawable(context, resid));
            return this;
        }

        public Builder setStartDivider(Drawable drawable) {
            startDivider = drawable;
            return this;
        }

        public Builder setEndDivider(@DrawableRes int resid) {
            setEndDivider(ContextCompat.getDrawable(context, resid));
            return this;
        }

        public Builder setEndDivider(Drawable drawable) {
            endDivider = drawable;
            return this;
        }

        public DividerDecoration build() {
            // The builder's own map is passed, so dividers added on this builder after build also
            // reach the built decoration.
            return new DividerDecoration(drawables, startDivider, endDivider);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The cast fails for any layout manager that is not a LinearLayoutManager.
        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        boolean reverseLayout = layoutManager.getReverseLayout();

        // A one-item list counts as both first and last and takes this branch, so its start
        // divider gets no space.
        if (isLastItem(view, parent)) {
            if (null != endDivider) {
                if (reverseLayout) {
                    outRect.left = endDivider.getIntrinsicWidth();
                } else {
                    outRect.right = endDivider.getIntrinsicWidth();
                }
            }
        } else {
            // Example: position 2 mapped to a 1px colour divider in normal order gives
            // outRect.right = 1, a 1px gap before the next item.
            int position = parent.getLayoutManager().getPosition(view);
            Drawable drawable = drawables.get(position);
            if (null != drawable) {
                if (reverseLayout) {
                    outRect.left = drawable.getIntrinsicWidth();
                } else {
                    outRect.right = drawable.getIntrinsicWidth();
                }
            }
            // The first item can take both its own divider and the start divider, since the two
            // write to opposite sides of outRect.
            if (isFirstItem(view, parent) && null != startDivider) {
                if (reverseLayout) {
                    outRect.right = startDivider.getIntrinsicWidth();
                } else {
                    outRect.left = startDivider.getIntrinsicWidth();
                }
            }
        }
    }

    // Draws the dividers beside each visible child; stops after the last item.
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Dividers span the parent's height inside its top and bottom padding.
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();
        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        boolean reverseLayout = layoutManager.getReverseLayout();

        final int childCount = parent.getChildCount();
        for (int i = 0; i <= childCount - 1; i++) {
            View child = parent.getChildAt(i);

            final int position = parent.getLayoutManager().getPosition(child);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (isLastItem(child, parent)) {
                if (null != endDivider) {
                    int left, right;
                    if (reverseLayout) {
                        // Reversed order puts the gap left of the child, beyond its left margin,
                        // matching the left offset set in getItemOffsets.
                        right = child.getLeft() - params.leftMargin;
                        left = right - endDivider.getIntrinsicWidth();
                    } else {
                        // Example: child right edge 100, right margin 4, divider width 1 gives
                        // bounds from x 104 to 105.
                        left = child.getRight() + params.rightMargin;
                        right = left + endDivider.getIntrinsicWidth();
                    }
                    endDivider.setBounds(left, top, right, bottom);
                    endDivider.draw(c);
                }
                return;
            }
            Drawable drawable = drawables.get(position);

            if (null != drawable) {
                int left, right;
                if (reverseLayout) {
                    right = child.getLeft() - params.leftMargin;
                    left = right - drawable.getIntrinsicWidth();
                } else {
                    left = child.getRight() + params.rightMargin;
                    right = left + drawable.getIntrinsicWidth();
                }
                drawable.setBounds(left, top, right, bottom);
                drawable.draw(c);
            }
            // The start divider sits on the side opposite the position divider: left of the first
            // item normally, right of it when reversed.
            if (isFirstItem(child, parent) && null != startDivider) {
                int left, right;
                if (reverseLayout) {
                    left = child.getRight() + params.rightMargin;
                    right = left + startDivider.getIntrinsicWidth();
                } else {
                    right = child.getLeft() - params.leftMargin;
                    left = right - startDivider.getIntrinsicWidth();
                }
                startDivider.setBounds(left, top, right, bottom);
                startDivider.draw(c);
            }
        }
    }

    /**
     * With an unknown adapter position (-1) a view is never first; in isLastItem it matches only
     * when the item count is zero.
     */
    private boolean isFirstItem(View view, RecyclerView parent) {
        int itemPosition = parent.getChildAdapterPosition(view);
        return itemPosition == 0;
    }

    /**
     * Last means the adapter position equals the item count minus one.
     */
    private boolean isLastItem(View view, RecyclerView parent) {
        int itemPosition = parent.getChildAdapterPosition(view);
        int itemCount = parent.getAdapter().getItemCount();
        return itemPosition == itemCount - 1;
    }
}
