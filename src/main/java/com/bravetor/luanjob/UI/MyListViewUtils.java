/*
 * A ListView that calls its LoadListener for two gestures: onLoad when scrolling stops at the last
 * row, and PullLoad when a drag that starts at the top moves down far enough. onScroll records
 * positions that onScrollStateChanged checks later, and onTouchEvent tracks the drag. isLoading
 * and isPulling block repeat calls until the owner calls loadComplete.
 */
package com.bravetor.luanjob.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 上拉加载更多、下拉刷新的ListView
 */
public class MyListViewUtils extends ListView implements AbsListView.OnScrollListener {
    private TextView footer;
    private LoadListener listener;
    private int lastVisibleItem;
    private int totalItemCount;
    private boolean isLoading;
    private boolean isPulling;
    /**
     * Y of the drag start, or -1 when no drag from the top is being tracked.
     */
    private float downY = -1;
    private int pullDistance;

    public interface LoadListener {
        void onLoad();

        void PullLoad();
    }

    public MyListViewUtils(Context context, AttributeSet attrs) {
        super(context, attrs);
        footer = new TextView(context);
        footer.setText("正在加载...");
        footer.setGravity(Gravity.CENTER);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        footer.setPadding(0, pad, 0, pad);
        // The pull threshold is five times the footer padding, so 60 dp. At density 2 that is 24
        // px of padding and a 120 px drag.
        pullDistance = pad * 5;
        setOnScrollListener(this);
    }

    public void setInteface(LoadListener listener) {
        this.listener = listener;
    }

    /** 加载完成：隐藏底部提示，结束上拉或下拉状态 */
    public void loadComplete() {
        isLoading = false;
        isPulling = false;
        removeFooterView(footer);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Header and footer views are counted in totalItemCount, so they are taken off to see
        // whether real rows exist; an empty list never triggers onLoad.
        int dataCount = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
        if (scrollState == SCROLL_STATE_IDLE && dataCount > 0 && lastVisibleItem == totalItemCount - 1
                && !isLoading && listener != null) {
            isLoading = true;
            // Added as not selectable; it stays until loadComplete removes it.
            addFooterView(footer, null, false);
            listener.onLoad();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Index of the last visible row, compared with totalItemCount - 1 to detect the bottom.
        this.lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
        this.totalItemCount = totalItemCount;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = atTop() ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag that began mid-list starts counting only once the list reaches the top.
                if (downY < 0 && atTop()) {
                    downY = ev.getY();
                }
                if (downY >= 0 && ev.getY() - downY > pullDistance && atTop()
                        && !isPulling && !isLoading && listener != null) {
                    isPulling = true;
                    listener.PullLoad();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                downY = -1;
                break;
        }
        // The event still goes to ListView, so normal scrolling continues during a pull.
        return super.onTouchEvent(ev);
    }

    private boolean atTop() {
        // At the top means the first row is position 0 and its top edge is not above the padding;
        // an empty list counts as at the top.
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }
}
