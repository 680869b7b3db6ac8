/*
 * Both methods pass straight to ScreenUtils: getScreenRelatedInformation returns its width and
 * getScreenHeight its height.
 */
package com.bravetor.luanjob.utils;

import android.content.Context;

/**
 * Screen size in pixels, used to size popups.
 */
public class DisplayUtil {

    public static int getScreenHeight(Context context) {
        return ScreenUtils.getScreenHeight(context);
    }

    /** The screen width. */
    public static int getScreenRelatedInformation(Context context) {
        return ScreenUtils.getScreenWidth(context);
    }
}
