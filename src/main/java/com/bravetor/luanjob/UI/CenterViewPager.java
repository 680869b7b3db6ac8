/*
 * A ViewPager that can be set to show the current page in the middle, with the edges of its
 * neighbours visible.
 */
package com.bravetor.luanjob.UI;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 当前页居中、两侧露出相邻页的ViewPager
 */
public class CenterViewPager extends ViewPager {

    public CenterViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void enableCenterLockOfChilds() {
        // Example: on a 1080 px wide screen, side is 108 px of padding on each side and the page
        // gap is 27 px. Turning off clipping lets pages draw into that padding, and keeping three
        // pages alive on each side keeps the neighbours drawn.
        int side = getResources().getDisplayMetrics().widthPixels / 10;
        setClipToPadding(false);
        setClipChildren(false);
        setPadding(side, getPaddingTop(), side, getPaddingBottom());
        setPageMargin(side / 4);
        setOffscreenPageLimit(3);
    }
}
