/*
 * Binds the image at a URL into an ImageView through xUtils, either cropped to a circle or with
 * default options.
 */
package com.bravetor.luanjob.utils;

import android.widget.ImageView;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Loads images from URLs through xUtils.
 */
public class ShowImageUtil {

    public static void displayRoundness(ImageView view, String url) {
        x.image().bind(view, url, new ImageOptions.Builder().setCircular(true).build());
    }

    public static void displaydDfault2(ImageView view, String url) {
        x.image().bind(view, url);
    }
}
