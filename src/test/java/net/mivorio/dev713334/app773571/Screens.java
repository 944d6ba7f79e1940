package net.mivorio.dev713334.app773571;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** What the screen tests share: the galleries, the device's media store, menus and choosers. */
final class Screens {
    static final String PROVIDER = "content://net.mivorio.dev713334.app773571.provider.FileAssetProvider/";
    static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    static List<Object[]> galleries() {
        return Arrays.asList(new Object[][]{
                {Gallery199344.class, Gallery199344_Content.class},
                {Gallery199347.class, Gallery199347_Content.class}});
    }

    /** Image decoding runs at once, and the device has a media store. */
    static void setUpDevice() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The asset folder of a gallery's screen, such as Gallery199344/gallery_773571_713334_199344/. */
    static String folder(Class<?> screen) {
        String gallery = screen.getSimpleName().substring(0, 13);
        return gallery + "/gallery_773571_713334_" + gallery.substring(7) + "/";
    }

    static String[] array(Class<?> screen, String name) {
        String gallery = screen.getSimpleName().substring(0, 13);
        int id = app().getResources().getIdentifier(gallery + "_" + name, "array", app().getPackageName());
        return app().getResources().getStringArray(id);
    }

    static <T extends Activity> T launch(Class<T> index) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app(), index);
        T activity = Robolectric.buildActivity(index, intent).setup().get();
        idle();
        return activity;
    }

    static void grantStorage() {
        shadowOf(app()).grantPermissions(WRITE);
    }

    /** The titles of the menu that a long press on the view opens. */
    static List<String> contextMenu(View view) {
        assertTrue(view.performLongClick());
        idle();
        ListAdapter items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            titles.add(((MenuItem) items.getItem(i)).getTitle().toString());
        }
        return titles;
    }

    /** Long-presses the view and picks the menu item of that title. */
    static void pickContextItem(View view, int titleId) {
        int position = contextMenu(view).indexOf(view.getContext().getString(titleId));
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertTrue(list.performItemClick(null, position, 0));
        idle();
    }

    /** The intent that the chooser, the screen's last started activity, offers. */
    static Intent chosen(Activity activity, String action) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent offered = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, offered.getAction());
        return offered;
    }

    static void assertShares(Activity activity, Class<?> screen, String photo) {
        Intent send = chosen(activity, Intent.ACTION_SEND);
        assertEquals("image/jpeg", send.getType());
        assertEquals(Uri.parse(PROVIDER + folder(screen) + photo), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    static byte[] read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            stream.transferTo(out);
            return out.toByteArray();
        }
    }
}
