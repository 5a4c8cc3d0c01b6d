package com.flyco.tablayout;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.OnTabSelectListener;

/**
 * Stand-in for FlycoTabLayout's SegmentTabLayout (not served): a row of text segments, one
 * selected, that reports taps to an OnTabSelectListener.
 */
public class SegmentTabLayout extends LinearLayout implements View.OnClickListener {
    static final ColorStateList TEXT_COLORS = new ColorStateList(
            new int[][]{{android.R.attr.state_selected}, {}}, new int[]{Color.WHITE, Color.DKGRAY});

    private OnTabSelectListener listener;
    private int current;

    public SegmentTabLayout(Context context, AttributeSet attrs) {
        // The attribute set goes only to LinearLayout here. FlycoTabLayout also reads its own tl_
        // styling attributes from it, and none of those take effect in this stub.
        super(context, attrs);
    }

    public void setTabData(String[] titles) {
        // An empty array leaves an empty row here, while FlycoTabLayout throws
        // IllegalStateException for null or empty titles.
        removeAllViews();
        for (String title : titles) {
            addView(newTab(this, title, this), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        setCurrentTab(0);
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    public void setCurrentTab(int position) {
        current = position;
        select(this, position);
    }

    @Override
    public void onClick(View v) {
        int position = indexOfChild(v);
        if (position == current) {
            if (listener != null) listener.onTabReselect(position);
            return;
        }
        setCurrentTab(position);
        if (listener != null) listener.onTabSelect(position);
    }

    static TextView newTab(LinearLayout row, CharSequence title, View.OnClickListener onClick) {
        TextView tab = new TextView(row.getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setPadding(24, 12, 24, 12);
        tab.setTextColor(TEXT_COLORS);
        tab.setBackgroundColor(Color.TRANSPARENT);
        tab.setOnClickListener(onClick);
        return tab;
    }

    static void select(LinearLayout row, int position) {
        for (int i = 0; i < row.getChildCount(); i++) {
            View tab = row.getChildAt(i);
            tab.setSelected(i == position);
            tab.setBackgroundColor(i == position ? Color.GRAY : Color.TRANSPARENT);
        }
    }
}
