/*
 * Adapter for a mixed list of viewed jobs and Category notices, drawn in one row layout with a
 * title and an optional second line. getView reuses the row view and hands the item to bind, which
 * subclasses override to add row types; show writes both lines. remove deletes a row by object and
 * refreshes the list only when that row was present.
 */
package com.bravetor.luanjob.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravetor.luanjob.R;
import com.bravetor.luanjob.design.Madapter;
import com.bravetor.luanjob.beans.BrowsePosition;
import com.bravetor.luanjob.beans.Category;

import java.util.ArrayList;

/**
 * Rows of viewed jobs: a BrowsePosition shows its job and company, a Category placeholder
 * shows its name (the "job is gone" notice).
 */
public class MutiWrongAdapter extends Madapter<Object> {
    private final Context mContext;

    public MutiWrongAdapter(Context context, ArrayList<Object> data) {
        this.mContext = context;
        // The caller's list is assigned, not copied, so the caller's changes show after
        // notifyDataSetChanged.
        this.items = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views keep their old text, so every call must set both text views.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_muti_row, parent, false);
        }
        TextView title = (TextView) convertView.findViewById(R.id.muti_title);
        TextView sub = (TextView) convertView.findViewById(R.id.muti_sub);
        bind(getItem(position), title, sub);
        return convertView;
    }

    protected void bind(Object row, TextView title, TextView sub) {
        if (row instanceof BrowsePosition) {
            BrowsePosition job = (BrowsePosition) row;
            // Example: wage "5k" gives the company name followed by two spaces and "5k"; an empty
            // wage adds nothing.
            String wage = TextUtils.isEmpty(job.getWage_cn()) ? "" : "  " + job.getWage_cn();
            show(title, sub, job.getJobs_name(), job.getCompanyname() + wage);
        } else {
            show(title, sub, ((Category) row).getName(), null);
        }
    }

    /** Fills a row; a null second line is hidden. */
    protected static void show(TextView title, TextView sub, String first, String second) {
        title.setText(first);
        sub.setText(second);
        sub.setVisibility(second == null ? View.GONE : View.VISIBLE);
    }

    public void remove(Object row) {
        if (items.remove(row)) {
            notifyDataSetChanged();
        }
    }
}
