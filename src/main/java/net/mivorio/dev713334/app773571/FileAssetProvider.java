/*
 * Serves files from the app's assets folder, read only, through a content provider: the URI path
 * minus its leading slash is the asset name. openAssetFile and openTypedAssetFile hand back an
 * AssetManager descriptor, query returns one row with name, type and, when known, size, and the
 * write operations change nothing. onCreate must run first because it sets the asset manager the
 * other methods use. Every URI is reported as image/jpeg.
 */
package net.mivorio.dev713334.app773571;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {
    /**
     * Set in onCreate; null until the provider has been created.
     */
    private AssetManager assetManager;

    public FileAssetProvider() {
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Reports zero rows removed.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Same answer for every URI; the path is not examined.
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Assets are read only
        return null;
    }

    @Override
    public boolean onCreate() {
        assetManager = getContext().getAssets();
        return true;
    }

    /**
     * Formats unable_to_open_file with the URI, reaching resources through the application
     * singleton instead of getContext().
     */
    private static String getErrorMessage(Uri uri) {
        return MivorioApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        // Yields no descriptor; asset bytes are served only by openAssetFile and
        // openTypedAssetFile.
        return null;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        String assetName = uri.getPath();
        assetName = assetName.substring(1); // skip leading '/'

        if (assetName != null) {
            try {
                // openFd works only on assets stored uncompressed; any IOException, such as a
                // missing asset, becomes FileNotFoundException as the provider contract expects.
                return assetManager.openFd(assetName);
            } catch (IOException e) {
                throw new FileNotFoundException(getErrorMessage(uri));
            }
        }

        throw new FileNotFoundException(getErrorMessage(uri));
    }

    /**
     * Ignores the MIME filter and options and opens the same asset openAssetFile would.
     */
    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        String assetName = uri.getPath();
        assetName = assetName.substring(1); // skip leading '/'

        if (assetName != null) {
            try {
                return assetManager.openFd(assetName);
            } catch (IOException e) {
                throw new FileNotFoundException(getErrorMessage(uri));
            }
        }

        throw new FileNotFoundException(getErrorMessage(uri));
    }

    /**
     * Projection, selection and sort order are ignored; the cursor always holds exactly one row.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String assetName = uri.getPath();
        assetName = assetName.substring(1); // skip leading '/'

        // Zero stands for unknown: it stays zero when openFd fails, and an empty asset is reported
        // the same way.
        long assetLength = 0;

        if (assetName != null) {
            try {
                AssetFileDescriptor fd = assetManager.openFd(assetName);
                if (fd != null) {
                    assetLength = fd.getLength();
                    // The descriptor is opened only to read its length, then closed at once.
                    fd.close();
                }
            } catch (IOException e) {
                // size stays unknown
            }
        }

        String[] columns;
        // With unknown size the SIZE column is left out rather than filled with zero.
        if (assetLength == 0) {
            columns = new String[]{OpenableColumns.DISPLAY_NAME,
                    MediaStore.MediaColumns.MIME_TYPE,
                    MediaStore.MediaColumns.DATA};
        } else {
            columns = new String[]{OpenableColumns.DISPLAY_NAME,
                    OpenableColumns.SIZE,
                    MediaStore.MediaColumns.MIME_TYPE,
                    MediaStore.MediaColumns.DATA};
        }
        // In both layouts the last path segment fills DISPLAY_NAME and DATA, so a.jpg is both name
        // and data value.
        MatrixCursor cursor = new MatrixCursor(columns);
        if (assetLength == 0) {
            cursor.addRow(new Object[]{uri.getLastPathSegment(),
                    "image/jpeg",
                    uri.getLastPathSegment()});
        } else {
            cursor.addRow(new Object[]{uri.getLastPathSegment(),
                    assetLength,
                    "image/jpeg",
                    uri.getLastPathSegment()});
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Reports zero rows changed.
        return 0;
    }
}
