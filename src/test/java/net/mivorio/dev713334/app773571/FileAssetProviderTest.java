/*
 * Checks, through the app's ContentResolver, what another app would see at the provider's content
 * URI for an asset photo: both open calls return the asset's exact bytes and a query describes it,
 * while a missing photo makes both opens throw yet still gets a row with its name.
 */
package net.mivorio.dev713334.app773571;

import static net.mivorio.dev713334.app773571.Screens.*;
import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileNotFoundException;

/** Another app reads a shared photo through the provider's content URI. */
@RunWith(RobolectricTestRunner.class)
public class FileAssetProviderTest {
    private final ContentResolver resolver = app().getContentResolver();

    @Test
    public void opensAndQueriesASharedPhoto() throws Exception {
        String path = "Gallery199347/gallery_773571_713334_199347/photo02.jpg";
        Uri uri = Uri.parse(PROVIDER + path);
        // The expected bytes come straight from the assets, so the provider must pass the file
        // through unchanged.
        byte[] photo = read(app().getAssets().open(path));
        try (AssetFileDescriptor fd = resolver.openAssetFileDescriptor(uri, "r")) {
            assertArrayEquals(photo, read(fd.createInputStream()));
        }
        try (AssetFileDescriptor fd = resolver.openTypedAssetFileDescriptor(uri, "image/*", null)) {
            assertArrayEquals(photo, read(fd.createInputStream()));
        }
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("photo02.jpg", cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            assertEquals(photo.length, cursor.getLong(cursor.getColumnIndexOrThrow(OpenableColumns.SIZE)));
            assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)));
        }
    }

    @Test
    public void aMissingPhotoGivesTheAppsMessageAndNoSize() {
        Uri uri = Uri.parse(PROVIDER + "Gallery199344/gallery_773571_713334_199344/missing.jpg");
        // Both open calls must throw FileNotFoundException with exactly this text, built from the
        // requested URI.
        String message = "Unable to open file: " + uri;
        assertEquals(message, assertThrows(FileNotFoundException.class,
                () -> resolver.openAssetFileDescriptor(uri, "r")).getMessage());
        assertEquals(message, assertThrows(FileNotFoundException.class,
                () -> resolver.openTypedAssetFileDescriptor(uri, "image/*", null)).getMessage());
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("missing.jpg", cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            // The row's name matches the URI's last segment, but the cursor has no SIZE column at
            // all, so getColumnIndex returns -1.
            assertEquals(-1, cursor.getColumnIndex(OpenableColumns.SIZE));
        }
    }
}
