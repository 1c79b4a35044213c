/*
 * Page-change listener that can also receive the ViewPager it watches.
 */
package com.peltatec.appuilib.view;

import android.support.v4.view.ViewPager;

public interface ViewPagerListener extends ViewPager.OnPageChangeListener {
    void setViewPager(ViewPager viewPager);
}
