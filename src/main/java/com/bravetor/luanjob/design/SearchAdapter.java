/*
 * Adapter for the drop-down filter lists: each row inflates item_listview, or reuses the recycled
 * row, and shows the Category's name in tv_item.
 */
package com.bravetor.luanjob.design;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravetor.luanjob.R;
import com.bravetor.luanjob.beans.Category;

/**
 * 下拉筛选的选项适配器，每行显示分类名称
 */
public class SearchAdapter extends Madapter<Category> {
    private Context mContext;

    public SearchAdapter(Context context) {
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating with the parent but without attaching gives the row its layout params, and
            // the list adds the row itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_listview, parent, false);
        }
        TextView tv = (TextView) convertView.findViewById(R.id.tv_item);
        tv.setText(getItem(position).getName());
        return convertView;
    }
}
