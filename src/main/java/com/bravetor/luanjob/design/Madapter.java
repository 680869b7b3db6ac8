/*
 * Base for list adapters that keep their rows in items: subclasses write only getView, and count,
 * item and id all come from that list, with the id being the row position.
 */
package com.bravetor.luanjob.design;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉菜单适配器的基类：持有选项列表
 */
public abstract class Madapter<T> extends BaseAdapter {
    protected List<T> items = new ArrayList<T>();

    public void setItems(List<T> items) {
        // A null list becomes an empty one, so items is never null; a non-null list is kept by
        // reference, not copied.
        this.items = items == null ? new ArrayList<T>() : items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
