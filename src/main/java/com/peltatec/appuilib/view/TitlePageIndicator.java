/*
 * Lays out one equal-width TextView per pager page, titled from the adapter, when a pager is
 * attached. The indicator then becomes the pager's page change listener and restyles every title
 * on each selection. Scroll callbacks do nothing.
 */
package com.peltatec.appuilib.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows the pager's page titles side by side; the current page's title is bold and white.
 */
public class TitlePageIndicator extends LinearLayout implements ViewPagerListener {

    public TitlePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    public void setViewPager(ViewPager viewPager) {
        // Attaching again rebuilds the titles, so a different page count leaves none from before.
        removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // The pager must already have its adapter; its count fixes the number of titles.
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView title = new TextView(getContext());
            title.setText(adapter.getPageTitle(i));
            title.setGravity(Gravity.CENTER);
            // Zero width with weight 1 splits the row evenly: with 4 pages, each title takes a
            // quarter.
            addView(title, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // This replaces any page change listener set on the pager before.
        viewPager.setOnPageChangeListener(this);
        // Styles the starting page now, because no selection event fires for it.
        onPageSelected(viewPager.getCurrentItem());
    }

    @Override
    public void onPageSelected(int position) {
        // Children and pages match by index. A position past the last child leaves every title
        // gray.
        for (int i = 0; i < getChildCount(); i++) {
            TextView title = (TextView) getChildAt(i);
            title.setTextColor(i == position ? Color.WHITE : Color.GRAY);
            title.setTypeface(null, i == position ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
