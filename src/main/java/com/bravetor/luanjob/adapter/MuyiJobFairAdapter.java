/*
 * Turns each job fair in a list of plain Objects into one list row. The row layout is inflated
 * only when no recycled view is offered, and all four texts are rewritten every time, so a reused
 * row never keeps the previous fair's values.
 */
package com.bravetor.luanjob.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravetor.luanjob.R;
import com.bravetor.luanjob.design.Madapter;
import com.bravetor.luanjob.beans.JobFairOne;
import com.bravetor.luanjob.utils.ConfigUtil;

import java.util.ArrayList;

/**
 * Job fair rows: title, address, dates and whether booths can still be booked.
 */
public class MuyiJobFairAdapter extends Madapter<Object> {
    private final Context mContext;

    public MuyiJobFairAdapter(Context context, ArrayList<Object> data) {
        this.mContext = context;
        // The caller's list is stored as it is, not copied.
        this.items = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_job_fair, parent, false);
        }
        // Every item is cast to JobFairOne, so any other type in the list throws
        // ClassCastException here. The state text is 可预订 (bookable) only when predetermined_ok is
        // exactly 1; 0 or any other value shows 已结束 (ended).
        JobFairOne fair = (JobFairOne) getItem(position);
        ((TextView) convertView.findViewById(R.id.fair_title)).setText(fair.getTitle());
        ((TextView) convertView.findViewById(R.id.fair_address)).setText("地址：" + fair.getAddress());
        ((TextView) convertView.findViewById(R.id.fair_time)).setText("时间："
                + ConfigUtil.stringToTime(fair.getHolddate_start(), 1) + " - "
                + ConfigUtil.stringToTime(fair.getHolddate_end(), 1));
        ((TextView) convertView.findViewById(R.id.fair_state)).setText(fair.getPredetermined_ok() == 1 ? "可预订" : "已结束");
        return convertView;
    }
}
