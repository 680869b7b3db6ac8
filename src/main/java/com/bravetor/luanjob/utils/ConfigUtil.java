/*
 * Shows short toasts and formats server times sent as Unix seconds, in the device's default time
 * zone.
 */
package com.bravetor.luanjob.utils;

import android.content.Context;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Toasts and server time formatting.
 */
public class ConfigUtil {

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Formats Unix seconds: 1 and 2 give "yyyy-MM-dd HH:mm", 3 gives "yyyy-MM-dd".
     */
    public static String stringToTime(long seconds, int format) {
        String pattern = format == 3 ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm";
        // Seconds are multiplied by 1000 because Date takes milliseconds; any format value other
        // than 3 gets the pattern with the time.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(seconds * 1000L));
    }

    /** As above for a time sent as text; text that is not a number comes back unchanged. */
    public static String stringToTime(String seconds, int format) {
        try {
            // Spaces around the number are trimmed first, so " 60 " parses; a null or non-numeric
            // text throws here, non-numeric text is returned as given and null comes back as "".
            return stringToTime(Long.parseLong(seconds.trim()), format);
        } catch (RuntimeException e) {
            return seconds == null ? "" : seconds;
        }
    }
}
