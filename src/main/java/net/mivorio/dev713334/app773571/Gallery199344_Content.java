/*
 * Shows a swipeable gallery of photos stored as assets, each with a title and caption taken from
 * parallel string arrays, and lets the user toggle captions, share the current photo or set it as
 * wallpaper. The pager adapter builds a viewer fragment per position on demand and keeps a weak
 * reference per position, so caption changes can be pushed to pages that are still alive. Setting
 * a wallpaper first checks write-storage permission under request code 2, then exports the asset
 * into the public pictures folder, makes sure the media store has a row for it, and offers a "set
 * as" chooser, with a direct WallpaperManager call as the fallback. A receiver registered in
 * onCreate and unregistered in onDestroy shows a toast only after a wallpaper change this activity
 * started. The caption state survives recreation under the "CaptionState" bundle key.
 */
package net.mivorio.dev713334.app773571;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import net.mivorio.dev713334.app773571.ads.AdPlacement;

public class Gallery199344_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

    /**
     * Set to 2 by setAsWallpaper and passed to the permission request from the rationale dialog;
     * onRequestPermissionsResult only handles code 2 itself.
     */
    private int permissionRequestCode;
    /**
     * Static and shared by every instance of this activity; consulted only by isParentReachable.
     */
    private static ParentNavigator parentNavigator = new ParentNavigator();

    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Keyed by page position and holding weak references, so this map never keeps a destroyed
         * fragment alive; the caption toggle in onOptionsItemSelected walks it to reach live
         * pages.
         */
        Map<Integer, WeakReference<Fragment>> fragments = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Super returns the fragment already attached for this position or creates one through
         * getItem; the cast assumes every page is a PhotoViewerFragment, which getItem guarantees.
         */
        @Override public final Object instantiateItem(ViewGroup container, int position) {
            Object obj = super.instantiateItem(container, position);
            if(obj != null) {
                PhotoViewerFragment f = (PhotoViewerFragment)obj;
                // The old reference is cleared before being replaced, so a stale entry for this
                // position can no longer reach the previous fragment.
                WeakReference<Fragment> fragmentRef = fragments.get(position);
                if(fragmentRef != null) {
                    fragmentRef.clear();
                }
                fragments.put(position, new WeakReference<Fragment>(f));
            }
            return obj;
        }

        @Override public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // The entry stays in the map but is cleared, so later lookups find a reference whose
            // get() returns null and callers must skip it.
            WeakReference<Fragment> fragmentRef = fragments.get(position);
            if(fragmentRef != null) {
                fragmentRef.clear();
            }
        }

        /**
         * Position indexes all three arrays, so the titles and captions arrays need at least as
         * many entries as the files array that getCount uses. New pages receive the current
         * captionState and the shared imageCache, so a page created after a toggle starts with the
         * new caption setting.
         */
        @Override public final Fragment getItem(int position) {
            Resources res = getResources();
            if(res != null)
            {
                String[] photoFiles = res.getStringArray(R.array.Gallery199344_photo_files);
                String[] photoTitles = res.getStringArray(R.array.Gallery199344_photo_titles);
                String[] photoCaptions = res.getStringArray(R.array.Gallery199344_photo_captions);
                if(photoFiles != null && photoTitles != null && photoCaptions != null)
                {
                    return PhotoViewerFragment.newInstance("Gallery199344/gallery_773571_713334_199344/" + photoFiles[position], photoTitles[position], photoCaptions[position], captionState, imageCache);
                }
            }
            // Reached only when resources are unavailable; the pager then has no fragment for this
            // position.
            return null;
        }

        @Override public final int getCount() {
            // Page count is the length of the files array, re-read from resources on each call.
            return getResources().getStringArray(R.array.Gallery199344_photo_files).length;
        }
    }

    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    int initialIndex = -1;
    /**
     * When true, onCreate jumps to the page given by the launching intent's "index_position"
     * extra.
     */
    private boolean restorePosition = true;
    /**
     * Computed once when the activity is constructed; it gates the wallpaper menu items, the
     * context menu entry and applyWallpaper.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
    private boolean shareEnabled = true;
    private boolean captionsDefault = true;

    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Set to true just before WallpaperManager.setStream, so only wallpaper changes started here
     * produce the success toast; the receiver and the IOException handlers reset it.
     */
    private boolean wallpaperPending = false;

    /**
     * While dragging, page i and the page to its right (i + 1) are both on screen, so both get the
     * current caption state without forcing. With 5 photos and i = 4, position 5 fails the bounds
     * check in refreshFragment and is ignored.
     */
    @Override
    public void onPageScrolled(final int i, final float f, final int offsetPixels) {
        refreshFragment(i, captionState, false);
        refreshFragment(i + 1, captionState, false);
    }

    @Override
    public void onPageSelected(int i) {
        // Once a page is settled, the pager's pendingScroll is dropped before the newly selected
        // page is refreshed.
        pager.pendingScroll = null;
        refreshFragment(i, captionState, false);
    }

    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive (Context context, Intent intent) {
            // The broadcast fires for any wallpaper change, so the flag keeps changes made
            // elsewhere from showing this toast.
            if(wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    private Uri exportPhoto(int index, boolean forWallpaper) {
        String photoPath = getPhotoPath(index);
        if(photoPath == "") return null;

        Uri dest = null;

        Uri src = Uri.parse(photoPath);
        if(src != null) {
            String fileName;
            String fileExt;
            fileName = src.getLastPathSegment();
            // The extension keeps its leading dot, so "a.jpg" gives ".jpg", and uniqueFilePath
            // appends it directly to the name.
            fileExt = fileName.substring(fileName.lastIndexOf("."));

            if(forWallpaper) {
                if(fileName == null || "".equals(fileName)) {
                    fileName = "wallpaper";
                    fileExt = ".jpg";
                }
                else {
                    fileExt = fileName.substring(fileName.lastIndexOf("."));
                    fileName = "wallpaper";
                }
            }
            else {
                if(fileName == null || "".equals(fileName)) {
                    fileName = "image";
                    fileExt = ".jpg";
                }
            }

            // Folder in the public pictures directory that receives the exported image
            File storageDir;

            // getExternalStoragePublicDirectory exists from API 8 onward; older devices build the
            // same Pictures path by hand from the storage root.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Daily quotes Say Good Things");
            }
            else {
                storageDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Daily quotes Say Good Things");
            }

            if (!storageDir.exists()) {
                // The mkdirs result is not checked; if the folder cannot be made, opening the
                // output stream fails and the IOException branch below deletes the file and
                // returns null.
                storageDir.mkdirs();
            }

            String path = storageDir.getAbsolutePath();
            if(path != null) {
                String exported = uniqueFilePath(path, fileName, fileExt);
                if(exported != null) {
                    dest = Uri.parse(exported);
                }
            }

            File destFile = null;

            if(dest != null) {
                destFile = new File(dest.getPath());
            }

            if(destFile != null) {
                try {
                    // openFd only works for assets stored uncompressed in the package; otherwise
                    // it throws, which ends up in the catch below and makes the export return
                    // null.
                    copyAsset(getResources().getAssets().openFd(photoPath), destFile);

                    //Broadcast new media file so it shows up in the gallery right away.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(dest);
                    sendBroadcast(intent);
                }
                catch (IOException ioex) {
                    ioex.printStackTrace();
                    // Removing the partial file means a failed copy leaves nothing in the gallery,
                    // and the null dest tells callers the export failed.
                    destFile.delete();
                    dest = null;
                }
            }
        }
        return dest;
    }

    private static String uniqueFilePath(String basePath, String name, String ext) {
        String path;
        int count = 0;

        String unique = name + ext;

        File dest = new File(basePath, unique);

        while(dest.exists()) {
            unique = name + (++count) + ext;
            dest = new File(basePath, unique);
        }

        path = "file://" + basePath + File.separator + unique;

        return path;
    }

    private static void copyAsset(AssetFileDescriptor src, File dest) throws IOException
    {
        InputStream in = null;
        OutputStream out = null;

        try
        {
            // Copies in 8192-byte chunks; read returns -1 only at the end of the asset, so a short
            // read just writes fewer bytes.
            byte[] buffer = new byte[8 * 1024];
            int len = 0;
            in = new BufferedInputStream(src.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dest));

            while ((len = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, len);
            }
        }
        catch (IOException ex)
        {
            // The exception is logged and then rethrown so exportPhoto can delete the destination
            // file and report failure.
            ex.printStackTrace();
            throw ex;
        }
        finally
        {
            // Closing the buffered output flushes its last bytes to disk, so a failure here is
            // also rethrown rather than treated as a finished copy.
            try {
                if (in != null) {
                    in.close();
                }
                if(out != null) {
                    out.close();
                }
            } catch(IOException ioex) {
                ioex.printStackTrace();
                throw ioex;
            }
        }
    }

    /**
     * Applies the current page as wallpaper once write-storage permission is held; otherwise the
     * permission is requested and onRequestPermissionsResult continues with the page that is
     * current when the answer arrives.
     */
    private void setAsWallpaper() {
        permissionRequestCode = 2;

        if (ContextCompat.checkSelfPermission(Gallery199344_Content.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // When the user has denied the permission before, a dialog explains why it is needed,
            // and the request is only made if they press OK.
            if (ActivityCompat.shouldShowRequestPermissionRationale(Gallery199344_Content.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);

                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // The positive button breaks out of the switch to reach the request below;
                        // cancel or any other button returns without asking.
                        switch(which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                break;
                            default:
                                return;
                        }
                        ActivityCompat.requestPermissions(Gallery199344_Content.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                    }
                };

                new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
            }
            else {
                // The literal 2 matches permissionRequestCode and the case handled in
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(Gallery199344_Content.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        }
        else {
            applyWallpaper(pager.getCurrentItem());
        }

    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch(requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applyWallpaper(pager.getCurrentItem());
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

    private Intent createShareIntent(int index) {
        if(!shareEnabled) return null;

        Intent intent = null;

        if(shareEnabled) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpeg");

            String filename = getPhotoPath(index);

            if(filename != "") {
                final String PROVIDER_URI = "content://net.mivorio.dev713334.app773571.provider.FileAssetProvider/";
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(PROVIDER_URI + filename));
            }
            else {
                //Image was missing, so we can't share.
                intent = null;
            }
        }
        if(intent != null) {
            intent = Intent.createChooser(intent, getString(R.string.share_using));
        }
        return intent;
    }

    /**
     * Returns the asset-relative path for index, or an empty string when index is out of range or
     * the array entry is blank; callers treat the empty string as "no photo". For example, entry
     * "a.jpg" becomes "Gallery199344/gallery_773571_713334_199344/a.jpg".
     */
    private String getPhotoPath(int index) {
        Resources res = getResources();
        String photoPath = "";
        String[] photoFiles = res.getStringArray(R.array.Gallery199344_photo_files);
        if(index >= 0 && index < photoFiles.length) {
            if (!"".equals(photoFiles[index])) {
                photoPath = "Gallery199344/gallery_773571_713334_199344/" + photoFiles[index];
            }
        }
        return photoPath;
    }

    /**
     * Uses the chooser route on API 9 and above or when SetWallpaperHelper.useChooser() says so,
     * and otherwise streams the asset straight into WallpaperManager.
     */
    private void applyWallpaper(int index) {
        if(!wallpaperEnabled) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || SetWallpaperHelper.useChooser()) {
            // Hand the exported image to a "set as" chooser.
            if(!wallpaperEnabled) {
                return;
            }

            String filename = getPhotoPath(index);
            if(filename != "") {
                // wallpaperEnabled is true at this point, since the method returned earlier
                // otherwise, so the exported copy is named "wallpaper" with the original
                // extension.
                Uri dest = exportPhoto(index, wallpaperEnabled);
                if (dest == null) {
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;
                }
                File destFile = new File(dest.getPath());

                String filePath = destFile.getAbsolutePath();
                String[] projection = {MediaStore.Images.Media._ID};
                // Looks up a media store row whose DATA column equals the exported file's absolute
                // path, so an image that is already indexed is reused by its _ID.
                Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null);

                Uri photoUri = null;

                if (cursor != null && cursor.moveToFirst()) {
                    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                    photoUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                } else if (destFile.exists()) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, filePath);
                    photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
                if (cursor != null) {
                    cursor.close();
                }

                if (photoUri != null) {
                    // ACTION_ATTACH_DATA with an image type reaches apps that offer "set as"
                    // actions; the grant flags let the chosen app open the media store Uri.
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(photoUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException ex) {
                        // When no activity can take the chooser, the helper's fallback is
                        // preferred; only without one is the asset written straight to the
                        // wallpaper.
                        if (SetWallpaperHelper.isFallbackAvailable()) {
                            SetWallpaperHelper.showFallback(this);
                            return;
                        }

                        try {

                            if (filename != "") {
                                try (InputStream in = getResources().getAssets().open(filename)) {
                                    // The flag is raised before setStream so the
                                    // ACTION_WALLPAPER_CHANGED broadcast that follows triggers the
                                    // success toast.
                                    wallpaperPending = true;
                                    WallpaperManager.getInstance(this).setStream(in);
                                    getActivityTitleForAnalytics();
                                } catch (IOException e) {
                                    wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (NullPointerException ex2) {
                            // Ignored.
                        }
                    }
                }
            }
        } else {
            // Older devices skip the export and media store steps and set the wallpaper directly
            // from the asset stream.
            String filename = getPhotoPath(index);
            if (filename != "") {
                try (InputStream in = getResources().getAssets().open(filename)) {
                    wallpaperPending = true;
                    WallpaperManager.getInstance(this).setStream(in);
                    getActivityTitleForAnalytics();
                } catch (IOException e) {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * captionsDefault is declared earlier, so its initializer has already run and this starts as
     * true; onCreate sets it again from the saved state or the default.
     */
    private boolean captionState = captionsDefault;
    /**
     * Set in onCreate and handed to every page fragment built by getItem.
     */
    private ImageCache imageCache = null;

    /**
     * Out-of-range positions are ignored. instantiateItem returns the fragment already attached at
     * that position, or creates one, and also updates the adapter's weak-reference map.
     */
    private void refreshFragment(int position, boolean show, boolean force) {
        if(position >= 0 && position < pagerAdapter.getCount()) {
            PhotoViewerFragment f = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, position);
            if(f != null) {
                f.setCaptionVisible(show, force);
            }
        }
    }

    /**
     * The caption state is restored before the adapter exists, so the first pages built by getItem
     * already use it. The adapter is attached before setCurrentItem so the jump to the requested
     * index has pages to show.
     */
    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery199344_activity_title);

        if(savedInstanceState != null) {
            captionState = savedInstanceState.getBoolean("CaptionState", true);
        }
        else {
            captionState = captionsDefault;
        }

        imageCache = ImageCache.getInstance(this);

        IntentFilter intent = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy; the receiver only reacts while
        // wallpaperPending is set.
        registerReceiver(wallpaperReceiver, intent);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        pager = findViewById(R.id.pager);

        // Converts 16 dp to pixels for the current density; at a density of 2.0 that is 32 px
        // between pages.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());

        pager.setPageMargin(pageMargin);

        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        if(restorePosition) {
            Bundle extras = getIntent().getExtras();
            int selectedIndex = -1;
            if(extras != null) {
                selectedIndex = extras.getInt("index_position", -1);
            }
            // -1 means the launching intent gave no index; otherwise the pager jumps there without
            // a scroll animation.
            if(selectedIndex != -1) {
                pager.setCurrentItem(selectedIndex, false);
            }
        }
        // Loads the content ad into contentAdLayout; onDelayedAdLoad repeats the same call.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    @Override protected final boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override public final String[] getParentClassNamesArray() {
        // The parent class names come from a resource array shared through the
        // activity_000_classes key.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Group ids match the ones given in onCreateContextMenu: 1 is wallpaper and 3 is share. Group
     * 2 is consumed without any action, and other groups go to the superclass.
     */
    @Override public final boolean onContextItemSelected(MenuItem item) {
        int index = pager.getCurrentItem();
        if(index != -1) {
            switch(item.getGroupId()) {
                case 1:
                    if(wallpaperEnabled) {
                        setAsWallpaper();
                    }
                    break;
                case 2:
                    break;
                case 3:
                    if(shareEnabled) {
                        Intent shareIntent = createShareIntent(index);
                        if(shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }

            return true;
        }
        else {
            return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Each entry uses its group id, not its item id, to identify the action, because every item id
     * here is 0.
     */
    @Override public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if(wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if(shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    /**
     * Removes the captions item when captions are off by default and the wallpaper item when
     * wallpapers are unsupported, then adds a share item that is always shown as an action with an
     * icon.
     */
    @Override public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);
        if(menu != null) {
            if (captionsDefault != true) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if(shareEnabled) {
            MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if(item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.set_as_wallpaper:
                setAsWallpaper();
                return true;
            case R.id.share:
                Intent shareIntent = createShareIntent(pager.getCurrentItem());
                if(shareIntent != null) {
                    startActivity(shareIntent);
                }
                return true;
            // Flips the caption state, forces the change on the current page, and then updates
            // every other page still reachable through the adapter's weak references without
            // forcing. Cleared or missing references give null and are skipped; pages built later
            // pick up the new state from getItem.
            case R.id.captions:
                captionState = !captionState;
                int currentIndex = pager.getCurrentItem();
                refreshFragment(currentIndex, captionState, true);
                for(int i = 0; i < pagerAdapter.getCount(); ++i)
                {
                    Fragment fragment = null;
                    WeakReference<Fragment> fragmentRef = pagerAdapter.fragments.get(i);
                    if(fragmentRef != null) {
                        fragment = fragmentRef.get();
                    }
                    PhotoViewerFragment f = (PhotoViewerFragment)fragment;
                    if(i != currentIndex && f != null) {
                        f.setCaptionVisible(captionState, false);
                    }
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected final void onPause() {
        super.onPause();
    }

    /**
     * Uses the same "CaptionState" key and default of true as onCreate, so a restore without the
     * key shows captions.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            captionState = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected final void onResume() {
        super.onResume();
    }

    /**
     * Writes the caption state after super so it sits in the same bundle that onCreate and
     * onRestoreInstanceState read back.
     */
    @Override public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(outState != null) {
            outState.putBoolean("CaptionState", captionState);
        }
    }

    @Override
    protected final void onStart() {
        super.onStart();
    }

    @Override
    protected final void onStop() {
        super.onStop();
    }

    @Override protected final void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override protected boolean isToolbarEnabled() { return true; }

    @Override protected boolean isParentReachable() {
        // Whether the up navigation is offered is decided by the shared ParentNavigator under the
        // "material" key.
        return parentNavigator.isParentReachable(this, "material");
    }

    @Override protected final String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override protected final String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery199344_activity_title);
    }

    /**
     * Swaps each unpinned detail style for its pinned counterpart, so this screen always uses a
     * pinned layout for those two styles; any other style passes through unchanged.
     */
    @Override protected final int getDetailOverridesResId() {
        int resId = super.getDetailOverridesResId();
        switch(resId) {
            case R.style.DetailOverrides_UnpinnedWithBackgroundImage:
                return R.style.DetailOverrides_PinnedWithBackgroundImage;
            case R.style.DetailOverrides_UnpinnedNoImage:
                return R.style.DetailOverrides_PinnedNoImage;
            default:
                return resId;
        }
    }

    /**
     * Marks this screen as a detail screen, which goes together with the pinned detail styles
     * chosen above.
     */
    @Override protected final boolean isDetailActivity() {
        return true;
    }
}
