/*
 * Runs each gallery's index screen, paired with its photo screen by Screens.galleries(), and
 * checks its grid: a tap opens the photo screen at that position, the long-press menu shares or
 * saves a photo for the wallpaper chooser, and the grid drops its adapter once out of the window.
 */
package net.mivorio.dev713334.app773571;

import static net.mivorio.dev713334.app773571.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;

import java.io.File;
import java.io.FileInputStream;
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
        // Chooses the wallpaper item from the context menu of the grid child at that position,
        // counting from 0.
        pickContextItem(grid.getChildAt(position), R.string.photo_context_menu_wallpaper);
    }

    private File saved(String name) {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The copy is written to a fixed subfolder of the public Pictures directory.
        return new File(pictures, "Daily quotes Say Good Things/" + name);
    }

    /** The copy has the photo's bytes and a media store row, which the "set as" chooser gets. */
    private void assertSaved(Intent attach, String name, int row, String photo) throws Exception {
        // Rows come from the test MediaProvider, which numbers inserts from 1, so the nth saved
        // copy has row n.
        assertEquals(Uri.parse("content://media/external/images/media/" + row), attach.getData());
        assertArrayEquals(read(app().getAssets().open(folder(index) + photo)), read(new FileInputStream(saved(name))));
    }

    @Test
    public void tapOpensThePhotoScreenAtThatPhoto() {
        grid.getChildAt(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(content.getName(), intent.getComponent().getClassName());
        // The extra carries the tapped adapter position, here 1 for the second child.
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
        // Two saves in one run: the first copy takes wallpaper.jpg and row 1, the second does not
        // overwrite it but becomes wallpaper1.jpg with row 2.
        assertSaved(chosen(activity, Intent.ACTION_ATTACH_DATA), "wallpaper.jpg", 1, "photo01.jpg");
        pickWallpaper(1);
        assertSaved(chosen(activity, Intent.ACTION_ATTACH_DATA), "wallpaper1.jpg", 2, "photo02.jpg");
    }

    @Test
    public void withoutPermissionItAsksAndSetsOnlyOnceGranted() throws Exception {
        // Picked before permission is granted, the save still happens once granted, as the first
        // copy and row 1.
        assertSaved(askedThenGranted(activity, () -> pickWallpaper(2)), "wallpaper.jpg", 1, "photo03.jpg");
    }

    @Test
    public void explanationDialogAsksAgainOnlyFromItsPositiveButton() {
        assertExplanationDialog(activity, () -> pickWallpaper(0));
    }

    @Test
    public void whereNoAppTakesSetAsThePickerOpensOrTheWallpaperIsSetDirectly() {
        assertSetAsFallbacks(activity, () -> pickWallpaper(1));
    }

    @Test
    public void gridLetsGoOfItsAdapterWhenItLeavesTheWindow() {
        assertNotNull(grid.getAdapter());
        ((ViewGroup) grid.getParent()).removeView(grid);
        // Removing the grid from its parent detaches it from the window, and the adapter must then
        // be null.
        assertNull(grid.getAdapter());
    }
}
