/*
 * Resolves a URI to a file-system path.
 */
package com.peltatec.appuilib.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class UriUtils {

    /**
     * The file path behind a file or content URI, or null when it has none.
     */
    public static String getPath(Context context, Uri uri) {
        // Scheme checks ignore case. A URI with no scheme gives null here, which equalsIgnoreCase
        // treats as no match, so the method returns null.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.Images.Media.DATA};
            // A null cursor, a missing DATA column (index -1) or an empty cursor all give null.
            // The finally closes the cursor, even on the early return.
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                try {
                    int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    if (column >= 0 && cursor.moveToFirst()) {
                        return cursor.getString(column);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return null;
    }
}
