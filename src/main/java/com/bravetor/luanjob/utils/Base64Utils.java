/*
 * Reads a whole file into memory in 8 KB chunks and returns it Base64-encoded with NO_WRAP, so the
 * text has no line breaks.
 */
package com.bravetor.luanjob.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Encodes a file as one line of Base64.
 */
public class Base64Utils {

    /** Returns the Base64 of the whole file, or "" when it cannot be read. */
    public static String fileToBase64(File file) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            // read may fill less than the buffer and returns -1 only at end of file, so only the n
            // bytes read are written each time.
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            LogUtils.LOGE("Base64Utils", String.valueOf(e));
            return "";
        }
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
