/*
 * Resolves a picked image to a readable file path, trying direct paths first and copying the
 * content only as a last resort.
 */
package com.bravetor.luanjob.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked image Uri into a file path.
 */
public class PhotoUtil {

    /**
     * file: gives its path; content: gives the MediaStore DATA column, or else a copy in the
     * cache folder. Null when the image cannot be read.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Query failures, such as a provider without a DATA column, are caught and logged so that
        // the copy still runs.
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                // A path is used only if the file can be read; otherwise the copy below is made.
                if (path != null && new File(path).canRead()) {
                    return path;
                }
            }
        } catch (RuntimeException e) {
            LogUtils.LOGE("PhotoUtil", e.getMessage());
        }
        // The copy always has the same name in the cache folder, so each call overwrites the last
        // one, and a returned copy path holds its image only until the next copy.
        File copy = new File(context.getCacheDir(), "picked_image");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            // openInputStream can return null; then nothing is copied and the result is null.
            if (in == null) {
                return null;
            }
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return copy.getPath();
        } catch (IOException | RuntimeException e) {
            LogUtils.LOGE("PhotoUtil", e.getMessage());
            return null;
        }
    }
}
