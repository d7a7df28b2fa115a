/*
 * Answers the app's media-store requests in tests from the static GALLERY list. query returns one
 * row per file, last added first, and call returns one fixed content Uri under EXTRA_STREAM
 * whatever is asked. Tests write photos with photo and add them to GALLERY, while insert, update
 * and delete change nothing.
 */
package talnenix.howto.diy.crafts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's media store, which the host lacks: the photos in its gallery, newest first, and the
 * hand-over of a file to the camera app.
 */
public class MediaStoreProvider extends ContentProvider {

    /**
     * Static, so it outlives a single test; CreateTest empties it before each one.
     */
    public static final List<File> GALLERY = new ArrayList<>();

    /**
     * A real JPEG photo in external storage.
     */
    public static File photo(String name) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 400 by 300 bitmap is compressed as JPEG at quality 80, so the file decodes
            // as a real image.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return file;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
        return out;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(projection);
        // Walks the list backwards: with gallery1, gallery2 and gallery3 added in that order, the
        // rows come out gallery3, gallery2, gallery1.
        for (int i = GALLERY.size() - 1; i >= 0; i--) {
            List<Object> row = new ArrayList<>();
            for (String column : projection) {
                // Each requested column gets a value: the file's path for DATA, image/jpeg for the
                // MIME type, orientation 0, and the file's list index for any other column, such
                // as an id.
                if (column.equals(MediaStore.Images.Media.DATA)) row.add(GALLERY.get(i).getAbsolutePath());
                else if (column.equals(MediaStore.Images.Media.MIME_TYPE)) row.add("image/jpeg");
                else if (column.equals(MediaStore.Images.Media.ORIENTATION)) row.add(0);
                else row.add(i);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
