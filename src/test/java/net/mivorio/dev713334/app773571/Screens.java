/*
 * Shared helpers for the Robolectric screen tests. They launch a gallery screen, open its context
 * menus, and read the chooser intents it starts. They also check how it shares a photo and sets it
 * as wallpaper, covering asking for storage permission, the explanation dialog and the fallbacks
 * when no app can take the photo. All of this state lives in the Robolectric application, package
 * manager and main looper shadows. Most helpers call idle() after an action so that dialogs and
 * callbacks posted to the main looper exist before anything is asserted.
 */
package net.mivorio.dev713334.app773571;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** What the screen tests share: the galleries, the device's media store, menus and choosers. */
final class Screens {
    /**
     * The expected share URI is this base, then folder(screen), then the photo's file name.
     */
    static final String PROVIDER = "content://net.mivorio.dev713334.app773571.provider.FileAssetProvider/";
    static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Each row pairs a gallery screen class with its _Content class, and both give the same
     * 13-character gallery prefix.
     */
    static List<Object[]> galleries() {
        return Arrays.asList(new Object[][]{
                {Gallery199344.class, Gallery199344_Content.class},
                {Gallery199347.class, Gallery199347_Content.class}});
    }

    /** Image decoding runs at once, and the device has a media store. */
    static void setUpDevice() {
        // Makes AsyncTask work run synchronously on the calling thread, so decoded images exist as
        // soon as the triggering call returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Registers MediaProvider under the "media" authority so the screens' media store calls
        // resolve.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        // Runs every task queued on the paused main looper, including dialogs and results posted
        // by clicks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The asset folder of a gallery's screen, such as Gallery199344/gallery_773571_713334_199344/. */
    static String folder(Class<?> screen) {
        // The first 13 characters of the simple name, so "Gallery199344_Content" gives
        // "Gallery199344", and substring(7) gives "199344". A name shorter than 13 characters
        // throws StringIndexOutOfBoundsException.
        String gallery = screen.getSimpleName().substring(0, 13);
        return gallery + "/gallery_773571_713334_" + gallery.substring(7) + "/";
    }

    static String[] array(Class<?> screen, String name) {
        String gallery = screen.getSimpleName().substring(0, 13);
        // Looks the array up by the name gallery prefix + "_" + name. An unknown name gives id 0,
        // and getStringArray then throws Resources.NotFoundException.
        int id = app().getResources().getIdentifier(gallery + "_" + name, "array", app().getPackageName());
        return app().getResources().getStringArray(id);
    }

    static <T extends Activity> T launch(Class<T> index) {
        // A launcher-style MAIN intent, so the screen starts as it would from the home screen.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app(), index);
        // setup() drives the activity through create, start and resume, and makes it visible.
        T activity = Robolectric.buildActivity(index, intent).setup().get();
        idle();
        return activity;
    }

    static void grantStorage() {
        // Granted on the application shadow, so the screen's later permission checks pass.
        shadowOf(app()).grantPermissions(WRITE);
    }

    /** The titles of the menu that a long press on the view opens. */
    static List<String> contextMenu(View view) {
        // Fails unless a long-click handler consumed the press.
        assertTrue(view.performLongClick());
        idle();
        // Assumes the newest dialog is a framework AlertDialog whose adapter items are MenuItems.
        ListAdapter items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            titles.add(((MenuItem) items.getItem(i)).getTitle().toString());
        }
        return titles;
    }

    /** Long-presses the view and picks the menu item of that title. */
    static void pickContextItem(View view, int titleId) {
        // Matches against the localized title. contextMenu has already opened the dialog read
        // below.
        int position = contextMenu(view).indexOf(view.getContext().getString(titleId));
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertTrue(list.performItemClick(null, position, 0));
        idle();
    }

    /** The intent that the chooser, the screen's last started activity, offers. */
    static Intent chosen(Activity activity, String action) {
        // Each call takes the next queued started activity, so repeated calls see later starts.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent offered = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, offered.getAction());
        return offered;
    }

    static void assertShares(Activity activity, Class<?> screen, String photo) {
        Intent send = chosen(activity, Intent.ACTION_SEND);
        assertEquals("image/jpeg", send.getType());
        // For example, photo "a.jpg" on Gallery199344 expects PROVIDER +
        // "Gallery199344/gallery_773571_713334_199344/a.jpg".
        assertEquals(Uri.parse(PROVIDER + folder(screen) + photo), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** Without the permission it is asked for: a denial sets nothing, a grant goes on to the chooser. */
    static Intent askedThenGranted(Activity activity, Runnable setWallpaper) {
        setWallpaper.run();
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{WRITE}, request.requestedPermissions);
        // Consumes what the shadow recorded for the request, so the null check below sees only
        // what the denial started.
        shadowOf(activity).getNextStartedActivity(); // the system's permission dialog
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The grant must come before the granted callback, or the screen's own permission check
        // would still fail.
        grantStorage();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        return chosen(activity, Intent.ACTION_ATTACH_DATA);
    }

    /** Where Android asks for an explanation, only the dialog's positive button asks again. */
    static void assertExplanationDialog(Activity activity, Runnable setWallpaper) {
        // With the rationale flag set, the screen is expected to show its own explanation dialog
        // before any request.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        setWallpaper.run();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        setWallpaper.run();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app().getString(R.string.file_save_permission_request),
                ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertArrayEquals(new String[]{WRITE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    /**
     * Where no app takes the "set as" chooser, the system's wallpaper picker opens if there is one;
     * else the photo is set directly, and the change broadcast shows the success toast once.
     */
    static void assertSetAsFallbacks(Activity activity, Runnable setWallpaper) {
        grantStorage();
        // Starting an activity that nothing resolves now throws, so the screen must take its
        // fallback path.
        shadowOf(app()).checkActivities(true);
        ShadowPackageManager packages = shadowOf(app().getPackageManager());
        ComponentName picker = new ComponentName("com.example.wallpapers", "Picker");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SET_WALLPAPER);
        // Implicit startActivity resolves only activities whose filter has CATEGORY_DEFAULT.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addActivityIfNotPresent(picker);
        packages.addIntentFilterForActivity(picker, filter);
        setWallpaper.run();
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(activity).getNextStartedActivity().getAction());
        WallpaperManager wallpapers = WallpaperManager.getInstance(app());
        // While the picker handles the intent, no wallpaper is set directly.
        assertNull(shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM));

        // With no picker left, the screen must set the bitmap itself.
        packages.removeActivity(picker);
        setWallpaper.run();
        assertNotNull(shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM));
        app().sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        // A second broadcast checks that the success toast appears only once.
        app().sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(app().getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    static byte[] read(InputStream in) throws IOException {
        // try-with-resources closes the caller's stream even when reading fails.
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            stream.transferTo(out);
            return out.toByteArray();
        }
    }
}
