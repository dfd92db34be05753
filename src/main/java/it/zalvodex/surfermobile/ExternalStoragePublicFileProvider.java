package it.zalvodex.surfermobile;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Shares files of the public external storage (downloads in Pictures/SurferMobileTemp, camera
 * shots) with viewer, share and camera apps as content URIs: content://authority/absolute/path.
 * The provider is not exported; callers grant access per intent.
 */
public class ExternalStoragePublicFileProvider extends ContentProvider {

    public static Uri getUriForFile(String authority, File file) {
        return new Uri.Builder().scheme("content").authority(authority).path(file.getAbsolutePath()).build();
    }

    public static File getFileForUri(Uri uri) {
        return new File(uri.getPath());
    }

    @Override
    public boolean onCreate() {
        // There is no state to set up, because every call maps its Uri straight to a file.
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The caller's mode string, such as "r" or "rw", is parsed as given. A file that cannot be
        // opened throws FileNotFoundException.
        return ParcelFileDescriptor.open(getFileForUri(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        // The type comes only from the file name's extension. An unknown or missing extension
        // gives application/octet-stream.
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(getFileForUri(uri)).toString());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return type != null ? type : "application/octet-stream";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = getFileForUri(uri);
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        // Projection and selection are ignored, and the result is always one row. A file that does
        // not exist reports length 0.
        cursor.addRow(new Object[]{file.getName(), file.length()});
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The provider only serves existing files, so every write operation throws.
        throw new UnsupportedOperationException("No inserts");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No deletes");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No updates");
    }
}
