/*
 * Shrinks and fades ViewPager pages in proportion to their distance from the centre page.
 */
package com.bravetor.luanjob.UI;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 两侧的页缩小并变淡
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        if (page.getParent() instanceof ViewPager) {
            ViewPager pager = (ViewPager) page.getParent();
            int client = pager.getMeasuredWidth() - pager.getPaddingLeft() - pager.getPaddingRight();
            if (client > 0) {
                // With side padding, the centred page would get position paddingLeft / client
                // instead of 0, so that amount is subtracted. Example: padding 108 and client 864
                // shift position by 0.125.
                position -= (float) pager.getPaddingLeft() / client;
            }
        }
        // The offset is capped at 1. At offset 0.5 the page gets scale 0.925 and alpha 0.75; at 1
        // or beyond it gets 0.85 and 0.5.
        float offset = Math.min(Math.abs(position), 1f);
        float scale = 1f - (1f - MIN_SCALE) * offset;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1f - (1f - MIN_ALPHA) * offset);
    }
}
