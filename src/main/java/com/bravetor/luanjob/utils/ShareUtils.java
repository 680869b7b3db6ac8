/*
 * Builds a plain-text ACTION_SEND intent and opens the system chooser with it.
 */
package com.bravetor.luanjob.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * Shares a link through Android's own share chooser.
 */
public class ShareUtils {

    public static void shareWebWithDialog(Activity activity, String url, String title, String description,
                                          String imageUrl, int thumbRes) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // The shared text is the title, a space, then the URL: title "Jobs" and url "u" give "Jobs
        // u".
        intent.putExtra(Intent.EXTRA_TEXT, title + " " + url);
        activity.startActivity(Intent.createChooser(intent, "分享到"));
    }
}
