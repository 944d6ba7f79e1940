/*
 * Keeps media store rows in memory: insert appends each DATA path and query returns the ids of
 * rows with a given path.
 */
package net.mivorio.dev713334.app773571;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/** The device's media store, for the "media" authority: rows of _id and _data. */
public class MediaProvider extends ContentProvider {
    final List<String> paths = new ArrayList<>();

    @Override public boolean onCreate() { return true; }

    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID});
        for (int i = 0; i < paths.size(); i++) {
            // Only args[0] is compared, and uri, projection and selection are ignored; a path
            // inserted twice yields two rows.
            if (paths.get(i).equals(args[0])) cursor.addRow(new Object[]{i + 1});
        }
        return cursor;
    }

    @Override public Uri insert(Uri uri, ContentValues values) {
        paths.add(values.getAsString(MediaStore.MediaColumns.DATA));
        // After the append the size is the new row's id: the first insert gives .../1, the second
        // .../2.
        return ContentUris.withAppendedId(uri, paths.size());
    }

    @Override public String getType(Uri uri) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
