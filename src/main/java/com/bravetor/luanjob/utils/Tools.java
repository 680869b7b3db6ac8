/*
 * Converts dp to pixels by screen density.
 */
package com.bravetor.luanjob.utils;

import android.content.Context;

/**
 * Unit conversion.
 */
public class Tools {

    public static int dip2px(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to nearest: 3dp at density 1.5 is 4.5, which becomes 5 rather than 4.
        return (int) (dp * scale + 0.5f);
    }
}
