package net.mivorio.dev713334.app773571;

import static net.mivorio.dev713334.app773571.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(ParameterizedRobolectricTestRunner.class)
public class IndexScreenTest {
    private final Class<? extends Activity> index;
    private final Class<? extends Activity> content;
    private Activity activity;
    private RecyclerView grid;

    @Parameters(name = "{0}")
    public static List<Object[]> galleries() {
        return Screens.galleries();
    }

    public IndexScreenTest(Class<? extends Activity> index, Class<? extends Activity> content) {
        this.index = index;
        this.content = content;
    }

    @Before
    public void launchIndex() {
        setUpDevice();
        activity = launch(index);
        grid = activity.findViewById(R.id.recycler);
    }

    private void pickWallpaper(int position) {
        pickContextItem(grid.getChildAt(position), R.string.photo_context_menu_wallpaper);
    }

    private File saved(String name) {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return new File(pictures, "Daily quotes Say Good Things/" + name);
    }

    /** The copy has the photo's bytes, a media store row, and goes to the "set as" chooser. */
    private void assertOffersSetAs(String name, int row, String photo) throws Exception {
        Intent attach = chosen(activity, Intent.ACTION_ATTACH_DATA);
        assertEquals(Uri.parse("content://media/external/images/media/" + row), attach.getData());
        assertArrayEquals(read(app().getAssets().open(folder(index) + photo)), read(new java.io.FileInputStream(saved(name))));
    }

    @Test
    public void tapOpensThePhotoScreenAtThatPhoto() {
        grid.getChildAt(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(content.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("index_position", -1));
    }

    @Test
    public void longPressShareOffersThePhotosContentUri() {
        pickContextItem(grid.getChildAt(2), R.string.photo_context_menu_share);
        assertShares(activity, index, "photo03.jpg");
    }

    @Test
    public void setAsWallpaperSavesAUniqueCopyAndOffersIt() throws Exception {
        grantStorage();
        pickWallpaper(0);
        assertOffersSetAs("wallpaper.jpg", 1, "photo01.jpg");
        pickWallpaper(1);
        assertOffersSetAs("wallpaper1.jpg", 2, "photo02.jpg");
    }

    @Test
    public void withoutPermissionItAsksAndSetsOnlyOnceGranted() throws Exception {
        pickWallpaper(2);
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{WRITE}, request.requestedPermissions);
        shadowOf(activity).getNextStartedActivity(); // the system's permission dialog
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(activity).getNextStartedActivity());
        grantStorage();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertOffersSetAs("wallpaper.jpg", 1, "photo03.jpg");
    }

    @Test
    public void explanationDialogAsksAgainOnlyFromItsPositiveButton() {
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        pickWallpaper(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        pickWallpaper(0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app().getString(R.string.file_save_permission_request),
                ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertArrayEquals(new String[]{WRITE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void whereNoAppTakesSetAsTheWallpaperIsSetDirectlyWithOneToast() {
        grantStorage();
        shadowOf(app()).checkActivities(true);
        pickWallpaper(1);
        assertNotNull(shadowOf(WallpaperManager.getInstance(app())).getBitmap(WallpaperManager.FLAG_SYSTEM));
        app().sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        app().sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(app().getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gridLetsGoOfItsAdapterWhenItLeavesTheWindow() {
        assertNotNull(grid.getAdapter());
        ((ViewGroup) grid.getParent()).removeView(grid);
        assertNull(grid.getAdapter());
    }
}
