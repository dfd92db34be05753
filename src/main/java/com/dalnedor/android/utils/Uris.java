package com.dalnedor.android.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public final class Uris {

    private Uris() {
    }

    /**
     * @return the file system path of a file or content Uri, null when it has none.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A Uri without a scheme is taken as a bare path. For a file Uri, the path part is the
        // file path.
        if (uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            // Only a provider that exposes the DATA column yields a path. No row, or a null
            // cursor, falls through to null.
            try (Cursor cursor = context.getContentResolver().query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } catch (RuntimeException e) {
                // A provider that rejects the query or the column throws here, and that counts as
                // having no path.
                return null;
            }
        }
        return null;
    }
}
