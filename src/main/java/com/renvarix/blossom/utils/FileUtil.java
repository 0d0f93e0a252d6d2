/*
 * For a non-file Uri a path is returned even when every read fails: query errors are logged and
 * fall through to the copy, whose path is returned whatever happened while writing it.
 */
package com.renvarix.blossom.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers for content Uris.
 */
public class FileUtil {

    /**
     * The file path behind a Uri: a file Uri's path, the media store's DATA column, or else a copy
     * of the content in the cache directory.
     */
    public String getRealPathFromURI(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                // The DATA value is used only when it is non-null and canRead() succeeds on it; a
                // missing column (index -1), null or unreadable path falls through to copying.
                if (index >= 0 && cursor.getString(index) != null
                        && new File(cursor.getString(index)).canRead()) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The millisecond timestamp gives each call its own file name in the cache directory.
        File copy = new File(context.getCacheDir(), "upload_" + System.currentTimeMillis());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            int n;
            // A null stream from openInputStream ends the loop at once and leaves an empty file; a
            // read or write error is logged and keeps what was written so far.
            while (in != null && (n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returned even if copying failed, so the file may be empty or partial.
        return copy.getPath();
    }
}
