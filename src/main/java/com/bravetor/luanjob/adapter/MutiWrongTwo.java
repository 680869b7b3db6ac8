/*
 * Extends the mixed-row adapter with Follow rows; every other row type is drawn by the parent's
 * bind.
 */
package com.bravetor.luanjob.adapter;

import android.content.Context;
import android.widget.TextView;

import com.bravetor.luanjob.beans.Follow;
import com.bravetor.luanjob.utils.ConfigUtil;

import java.util.ArrayList;

/**
 * Rows of companies that viewed my resume: a Follow shows the company and when it looked,
 * a Category placeholder shows its notice.
 */
public class MutiWrongTwo extends MutiWrongAdapter {

    public MutiWrongTwo(Context context, ArrayList<Object> data) {
        super(context, data);
    }

    @Override
    protected void bind(Object row, TextView title, TextView sub) {
        if (row instanceof Follow) {
            Follow follow = (Follow) row;
            // The add time is formatted by ConfigUtil.stringToTime in mode 1 and shown after the
            // view time label.
            show(title, sub, follow.getCompanyname(), "查看时间：" + ConfigUtil.stringToTime(follow.getAddtime(), 1));
        } else {
            super.bind(row, title, sub);
        }
    }
}
