/*
 * Opens each gallery's photo screen the way its index screen does, by tapping the second thumbnail
 * and replaying the started intent, then checks the pager: swiping between pages with their titles
 * and captions, the captions menu item across recreation, sharing and setting the current photo as
 * wallpaper from both menus, and hiding the wallpaper item where the device does not allow it. The
 * controller is kept so a test can recreate or reopen the screen.
 */
package net.mivorio.dev713334.app773571;

import static net.mivorio.dev713334.app773571.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(ParameterizedRobolectricTestRunner.class)
public class PhotoScreenTest {
    private final Class<? extends Activity> index;
    private final Class<? extends Activity> content;
    private Intent opened;
    private ActivityController<? extends Activity> controller;
    private Activity activity;

    @Parameters(name = "{1}")
    public static List<Object[]> galleries() {
        return Screens.galleries();
    }

    public PhotoScreenTest(Class<? extends Activity> index, Class<? extends Activity> content) {
        this.index = index;
        this.content = content;
    }

    /** Opens the photo screen as the index screen does on a tap of its second photo. */
    @Before
    public void openSecondPhoto() {
        setUpDevice();
        Activity grid = launch(index);
        ((android.view.ViewGroup) grid.findViewById(R.id.recycler)).getChildAt(1).performClick();
        // The intent the index screen started, kept so open() can build the photo screen again
        // later.
        opened = shadowOf(grid).getNextStartedActivity();
        activity = open();
    }

    private Activity open() {
        // setup() runs the activity to resumed and visible, and idle() is called before the pages
        // are read.
        controller = Robolectric.buildActivity(content, opened).setup();
        idle();
        return controller.get();
    }

    private View page(int position) {
        ViewPager pager = activity.findViewById(R.id.pager);
        // Asks the pager's adapter for the page fragment at that position and takes its view; the
        // view must already exist.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    private View photo() {
        return page(1).findViewById(R.id.photo);
    }

    private void assertCaptions(int visibility) {
        // Positions 0 to 2 need live page views for this to pass.
        for (int position = 0; position < 3; position++) {
            assertEquals(visibility, page(position).findViewById(R.id.caption).getVisibility());
        }
    }

    @Test
    public void opensAtTheTappedPhotoAndSwipesWithTitlesAndCaptions() {
        ViewPager pager = activity.findViewById(R.id.pager);
        // Visits 1, 2 then 0, so the move from 2 back to 0 jumps over a page; false turns off
        // smooth scrolling.
        for (int position : new int[]{1, 2, 0}) {
            pager.setCurrentItem(position, false);
            idle();
            assertEquals(position, pager.getCurrentItem());
            View page = page(position);
            assertNotNull(((ImageView) page.findViewById(R.id.photo)).getDrawable());
            assertEquals(array(content, "photo_titles")[position], ((TextView) page.findViewById(R.id.title)).getText().toString());
            assertEquals(array(content, "photo_captions")[position], ((TextView) page.findViewById(R.id.caption)).getText().toString());
        }
    }

    @Test
    public void captionsItemTogglesEveryLivePageAndSurvivesRecreation() {
        shadowOf(activity).clickMenuItem(R.id.captions);
        assertCaptions(View.GONE);
        shadowOf(activity).clickMenuItem(R.id.captions);
        assertCaptions(View.VISIBLE);
        // A third click hides them again: three toggles from shown end hidden.
        shadowOf(activity).clickMenuItem(R.id.captions);
        // Recreation must keep the hidden state, the position at the tapped photo, and a drawable
        // on its photo.
        controller.recreate();
        idle();
        activity = controller.get();
        assertCaptions(View.GONE);
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        assertNotNull(((ImageView) photo()).getDrawable());
    }

    @Test
    public void sharesTheCurrentPhotoFromTheActionBarAndTheContextMenu() {
        shadowOf(activity).clickMenuItem(R.id.share);
        // Page 1 is current, so its photo is photo02.jpg from either menu.
        assertShares(activity, content, "photo02.jpg");
        pickContextItem(photo(), R.string.photo_context_menu_share);
        assertShares(activity, content, "photo02.jpg");
    }

    @Test
    public void setsTheCurrentPhotoAsWallpaperFromBothMenus() {
        grantStorage();
        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        // Each save inserts a new media row, so the options menu gets row 1 and the context menu
        // row 2.
        assertEquals("content://media/external/images/media/1", chosen(activity, Intent.ACTION_ATTACH_DATA).getDataString());
        pickContextItem(photo(), R.string.photo_context_menu_wallpaper);
        assertEquals("content://media/external/images/media/2", chosen(activity, Intent.ACTION_ATTACH_DATA).getDataString());
    }

    @Test
    public void withoutPermissionItAsksAndSetsTheCurrentPhotoOnceGranted() {
        // The chooser intent that askedThenGranted returns must point at row 1, the first insert.
        assertEquals("content://media/external/images/media/1", askedThenGranted(activity, this::setFromOptionsMenu).getDataString());
    }

    @Test
    public void explanationDialogAsksAgainOnlyFromItsPositiveButton() {
        assertExplanationDialog(activity, this::setFromOptionsMenu);
    }

    @Test
    public void whereNoAppTakesSetAsThePickerOpensOrTheWallpaperIsSetDirectly() {
        assertSetAsFallbacks(activity, () -> pickContextItem(photo(), R.string.photo_context_menu_wallpaper));
    }

    private void setFromOptionsMenu() {
        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
    }

    @Test
    public void aDeviceThatCannotSetWallpapersIsOfferedItInNeitherMenu() {
        // Set before open() builds a fresh screen, so DeviceCapabilities.isWallpaperUnsupported
        // reports true on API 23 and up when the new screen builds its menus.
        shadowOf(WallpaperManager.getInstance(app())).setIsWallpaperSupported(false);
        activity = open();
        // A PopupMenu serves only to get an empty Menu to pass to onCreateOptionsMenu.
        Menu options = new PopupMenu(activity, photo()).getMenu();
        activity.onCreateOptionsMenu(options);
        assertNull(options.findItem(R.id.set_as_wallpaper));
        assertNotNull(options.findItem(R.id.share));
        List<String> titles = contextMenu(photo());
        assertFalse(titles.contains(app().getString(R.string.photo_context_menu_wallpaper)));
        assertTrue(titles.contains(app().getString(R.string.photo_context_menu_share)));
    }
}
