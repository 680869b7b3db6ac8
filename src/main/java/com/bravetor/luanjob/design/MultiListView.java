/*
 * A ListView that measures itself tall enough for every row, so inside a scrolling page all items
 * show and the outer view does the scrolling.
 */
package com.bravetor.luanjob.design;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 显示全部条目的ListView（放在可滚动的页面里）
 */
public class MultiListView extends ListView {

    public MultiListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The top two bits of a MeasureSpec hold its mode, so the largest size is shifted right by
        // two.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
