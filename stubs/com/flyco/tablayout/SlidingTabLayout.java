package com.flyco.tablayout;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Stand-in for FlycoTabLayout's SlidingTabLayout (not served): a scrolling row of tabs titled by
 * a ViewPager's page titles; a tap switches the pager, and the selected tab follows its pages.
 */
public class SlidingTabLayout extends HorizontalScrollView implements View.OnClickListener {
    private final LinearLayout tabs;
    private ViewPager pager;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        tabs = new LinearLayout(context);
        addView(tabs);
    }

    /** The pager's adapter must be set first. */
    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                SegmentTabLayout.select(tabs, position);
                View tab = tabs.getChildAt(position);
                if (tab != null) smoothScrollTo(tab.getLeft(), 0);
            }
        });
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        tabs.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            tabs.addView(SegmentTabLayout.newTab(tabs, adapter.getPageTitle(i), this));
        }
        SegmentTabLayout.select(tabs, pager.getCurrentItem());
    }

    @Override
    public void onClick(View v) {
        pager.setCurrentItem(tabs.indexOfChild(v));
    }
}
