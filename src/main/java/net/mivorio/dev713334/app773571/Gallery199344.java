/*
 * Shows bundled photo assets as thumbnails in a grid, opens a detail screen on tap, and offers a
 * long-press menu to set a photo as wallpaper or share it. onCreate derives thumbnail size and
 * column count from the display and hands them to PhotoAdapter, whose view holders send taps back
 * through ItemClickListener and build the context menu. Setting a wallpaper needs the storage
 * write permission, so the chosen position waits in pendingPosition until
 * onRequestPermissionsResult can finish it. A wallpaper is either streamed into WallpaperManager
 * or saved under Pictures and offered through a chooser, and a registered receiver toasts once the
 * system reports the change while wallpaperSetPending is true.
 */
package net.mivorio.dev713334.app773571;

import android.Manifest;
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery199344 extends MivorioActivity
    implements ItemClickListener
{

    /**
     * Static so the static view holder can read them too; together they decide which context menu
     * entries appear.
     */
    private static boolean shareEnabled = true;
    /**
     * Wallpaper options appear only when DeviceCapabilities.isWallpaperUnsupported() returns false.
     */
    private static boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
    /**
     * One instance shared by every Gallery199344; used only by isParentReachable.
     */
    private static MivorioActivity.ParentNavigator parentNavigator = new MivorioActivity.ParentNavigator();

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    PhotoAdapter adapter;

    /**
     * -1 means not fetched yet; onCreate asks SlotIdProvider only in that case.
     */
    int slotId = -1;
    /**
     * Set to 2 before a wallpaper request; the rationale dialog passes it on, and
     * onRequestPermissionsResult handles code 2.
     */
    int permissionRequestCode;
    private int selectedIndex = -1;
    /**
     * Adapter position of the photo to apply once storage permission is granted.
     */
    private int pendingPosition;
    /**
     * Set when a stream goes to WallpaperManager and cleared on failure or by the change receiver;
     * the chooser route never sets it, so only the direct route leads to the success toast.
     */
    private boolean wallpaperSetPending = false;

    /**
     * Registered in onCreate, unregistered in onDestroy.
     */
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();

    /**
     * Computed in onCreate from the display, along with columnCount; both zero before that.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * Left at 1, so onCreate builds a grid with spacing.
     */
    private int layoutType = 1; // 0 = linear, 1 = grid

    private Uri saveWallpaperFile(int position, boolean applyAsWallpaper) {
        String photoPath = getPhotoPath(position);
        if (photoPath != "") {
            Uri uri = Uri.parse(photoPath);
            if (uri != null) {
                String filename = uri.getLastPathSegment();
                String ext = filename.substring(filename.lastIndexOf("."));
                // For asset sunset.jpg ext is .jpg; as wallpaper the target base becomes
                // wallpaper, giving wallpaper.jpg, otherwise it stays sunset.jpg.
                if (applyAsWallpaper) {
                    if (filename != null && !"".equals(filename)) {
                        ext = filename.substring(filename.lastIndexOf("."));
                        filename = "wallpaper";
                    } else {
                        filename = "wallpaper";
                        ext = ".jpg";
                    }
                } else if (filename == null || "".equals(filename)) {
                    filename = "image";
                    ext = ".jpg";
                }
                File imageDir;
                // From FROYO on the public Pictures directory is asked for; older versions build
                // the same path from the storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    imageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Daily quotes Say Good Things");
                } else {
                    imageDir = new File(Environment.getExternalStorageDirectory() +
                            File.separator +
                            "Pictures" +
                            File.separator +
                            "Daily quotes Say Good Things");
                }
                // make sure the dir exists:
                if (!imageDir.exists()) {
                    imageDir.mkdirs();
                }
                String newFile = imageDir.getAbsolutePath();
                String newFileName = null;
                File file = null;

                if (newFile != null) {
                    newFileName = uniqueFileName(newFile, filename, ext);
                }
                // convert String->Uri->File
                if (newFileName != null) {
                    uri = Uri.parse(newFileName);
                    if (uri != null) {
                        file = new File(uri.getPath());
                    }
                } else {
                    uri = null;
                }
                if (file != null) {
                    AssetFileDescriptor in = null;
                    // openFd reads the asset in place, so only an uncompressed asset can be
                    // copied; otherwise the IOException lands in the catch below.
                    try {
                        in = getResources().getAssets().openFd(photoPath);
                        // The scanner broadcast lets the media store index the new file, which
                        // applyWallpaper then looks up by path.
                        copyAsset(in, file);
                        // and broadcast to make the gallery aware of this file
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    } catch (IOException e) {
                        // A failed copy deletes the partial file and makes the method return null.
                        e.printStackTrace();
                        file.delete();
                        uri = null;
                    }
                }
                return uri;
            }
        }
        return null;
    }

    private static String uniqueFileName(String dir, String filename, String ext) {
        String name = filename + ext;
        File f = new File(dir, name);
        int cnt = 0;
        while (f.exists()) {
            cnt++;
            name = filename + cnt + ext;
            f = new File(dir, name);
        }
        return "file://" + dir + File.separator + name;
    }

    /**
     * Streams the asset into target in 8 KB chunks; errors are printed and rethrown, and both
     * streams are closed in finally, input first.
     */
    private static void copyAsset(AssetFileDescriptor assetFd, File target) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buf = new byte[8192];
            int len;
            in = new BufferedInputStream(assetFd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(target));

            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch(IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch(IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * For an entry a.jpg in Gallery199344_photo_files this gives
     * Gallery199344/gallery_773571_713334_199344/a.jpg; an empty entry gives the empty literal,
     * which callers test for.
     */
    private String getPhotoPath(int position) {
        String photoPath = "";
        // Positions come from the adapter, which counts Gallery199344_photo_index_files, so this
        // array needs the same order and at least that length.
        String[] photoNames = getResources().getStringArray(net.mivorio.dev713334.app773571.R.array.Gallery199344_photo_files);
        if (!"".equals(photoNames[position])) {
            photoPath = "Gallery199344" + "/" + "gallery_773571_713334_199344" + "/" + photoNames[position];
        }
        return photoPath;
    }

    /**
     * Takes one of two routes. Before GINGERBREAD, unless useChooser() is set, the asset is
     * streamed straight into WallpaperManager. Otherwise a copy is saved, found in or added to the
     * media store, and offered through an ACTION_ATTACH_DATA chooser.
     */
    private void applyWallpaper(int position) {
        if (!wallpaperEnabled) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !SetWallpaperHelper.useChooser()) {
            String photoPath = getPhotoPath(position);
            if (photoPath != "") {
                // try-with-resources closes the asset stream after setStream has read it; the flag
                // is raised first so the following change broadcast is matched to this request.
                try (InputStream in = getResources().getAssets().open(photoPath)) {
                    wallpaperSetPending = true;
                    WallpaperManager manager = WallpaperManager.getInstance(Gallery199344.this);
                    manager.setStream(in);
                    getActivityTitleForAnalytics();
                } catch (IOException e) {
                    wallpaperSetPending = false;
                    Toast.makeText(Gallery199344.this,
                            net.mivorio.dev713334.app773571.R.string.failed_to_set_wallpaper,
                            Toast.LENGTH_LONG).show();
                }
            }
        } else {
            if (wallpaperEnabled) {
                String photoPath = getPhotoPath(position);
                if (photoPath != "") {
                    Intent intent = null;
                    // wallpaperEnabled is always true on this branch, so the copy is always named
                    // wallpaper with the asset's extension.
                    Uri uri = saveWallpaperFile(position, wallpaperEnabled);
                    if (uri == null) {
                        Toast.makeText(this, net.mivorio.dev713334.app773571.R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }
                    File file = new File(uri.getPath());
                    // look the saved file up in the media store, or add it there
                    String[] projection = new String[]{MediaStore.Images.ImageColumns._ID};
                    // Searches the media store by DATA path; if the scanner has indexed the copy
                    // its _ID gives a content URI, else a new row is inserted for the path,
                    // provided the file exists.
                    String selection = MediaStore.Images.ImageColumns.DATA + "=? ";
                    String selectionArgs[] = new String[]{file.getAbsolutePath()};
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            projection, selection, selectionArgs, null);

                    Uri photoUri = null;
                    if (cursor != null && cursor.moveToFirst()) {
                        int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                        photoUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
                    } else if (file.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());

                        photoUri = getContentResolver().insert(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (photoUri != null) {
                        intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(photoUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // The grants travel with the media URI so the chosen app can open the
                        // image.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                    if (intent != null) {
                        // The chooser lists apps that accept ACTION_ATTACH_DATA for images;
                        // NEW_TASK is put on the chooser intent, not on the inner one.
                        intent = Intent.createChooser(intent, getString(net.mivorio.dev713334.app773571.R.string.set_as_chooser_title));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // With no app to handle the chooser, the asset is streamed straight
                            // into WallpaperManager when isFallbackAvailable() returns false, and
                            // SetWallpaperHelper.showFallback runs otherwise.
                            if (!SetWallpaperHelper.isFallbackAvailable()) {
                                fallbackWallpaperSet(photoPath);
                            } else {
                                SetWallpaperHelper.showFallback(this);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Same direct route as the pre-GINGERBREAD branch of applyWallpaper: raises
     * wallpaperSetPending, streams the asset into WallpaperManager, and on IOException clears the
     * flag and shows a failure toast. A NullPointerException inside is swallowed.
     */
    private void fallbackWallpaperSet(String photoPath) {
        try {
            if (photoPath != "") {
                try (InputStream in = getResources().getAssets().open(photoPath)) {
                    wallpaperSetPending = true;
                    WallpaperManager manager = WallpaperManager.getInstance(Gallery199344.this);
                    manager.setStream(in);
                    getActivityTitleForAnalytics();
                } catch (IOException e) {
                    wallpaperSetPending = false;
                    Toast.makeText(Gallery199344.this,
                            net.mivorio.dev713334.app773571.R.string.failed_to_set_wallpaper,
                            Toast.LENGTH_LONG).show();
                }
            }
        } catch (NullPointerException npe) {
            // ignored
        }
    }

    /**
     * Binds one square thumbnail per entry of Gallery199344_photo_index_files. Bitmaps come
     * through ImageCache.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {

        private final LayoutInflater inflater;

        private ItemClickListener itemClickListener;

        /**
         * Shared instance from ImageCache.getInstance; load either returns a ready drawable or
         * takes the task to run.
         */
        private ImageCache imageCache = null;

        int photoArrayResId = net.mivorio.dev713334.app773571.R.array.Gallery199344_photo_index_files;
        Resources resources;
        String[] photoFiles;

        /**
         * Edge length in pixels given to each holder so every thumbnail is square.
         */
        private int thumbnailSize;

        public PhotoAdapter(final Context context, int thumbnailSize, ItemClickListener clickListener) {
            inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoArrayResId);

            this.thumbnailSize = thumbnailSize;
            this.itemClickListener = clickListener;
        }

        /**
         * The int argument is RecyclerView's view type, not a position; every item uses
         * index_grid_entry regardless.
         */
        @Override
        public PhotoViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
            LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
            View view = layoutInflater.inflate(R.layout.index_grid_entry, viewGroup, false);
            return new PhotoViewHolder(view, thumbnailSize, itemClickListener);
       }

        public static final class PhotoViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;

            private ItemClickListener clickListener;

            public PhotoViewHolder(View viewContainer, int thumbnailSize, ItemClickListener listener) {
                super(viewContainer);

                this.clickListener = listener;

                // Taps are always wired; the context menu listener only when wallpaper or share is
                // on, so with both off a long press shows no menu.
                viewContainer.setOnClickListener(this);
                if (wallpaperEnabled || shareEnabled) {
                    viewContainer.setOnCreateContextMenuListener(this);
                }
                thumbnail = viewContainer.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Forces a thumbnailSize square using LinearLayout params.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    // getAdapterPosition can be NO_POSITION (-1) while the adapter changes; the
                    // value is forwarded as is.
                    int pos = getAdapterPosition();
                    clickListener.onItemClick(pos);
                }
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The adapter position becomes the menu item id and the group names the action, 1
                // for wallpaper and 3 for share; onContextItemSelected decodes both.
                int itemId = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(1, itemId, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, itemId, 0, R.string.photo_context_menu_share);
                }
            }
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            PhotoViewHolder viewHolder = (PhotoViewHolder) holder;

            if (viewHolder != null) {
                if (viewHolder.thumbnail != null) {
                    // The tag records which path this view is waiting for; index in photoFiles
                    // must be within range for every bound position.
                    String photoPath = "Gallery199344" + "/" + "gallery_773571_713334_199344" + "/" + photoFiles[position];
                    ImageLoadTask itemTask = new ImageLoadTask(viewHolder.thumbnail, photoPath);
                    viewHolder.thumbnail.setTag(photoPath);
                    BitmapDrawable bm = imageCache.load(photoPath, itemTask);
                    // A drawable from the cache is shown at once and the tag cleared; on null the
                    // tag stays set to the path while itemTask, held by the cache, targets this
                    // view.
                    if (bm != null) {
                        viewHolder.thumbnail.setImageDrawable(bm);
                        viewHolder.thumbnail.setTag(null); // not loading anything into here so set to null
                    }
                }
            }
        }

        @Override
        public final int getItemCount() {
            // One item per entry of the index array.
            return photoFiles.length;
        }
    }

    /**
     * Hears every wallpaper change while registered but toasts only after a direct set by this
     * activity, then clears the flag so one set gives one toast.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
       @Override
       public void onReceive(Context context, Intent intent) {
           if (wallpaperSetPending) {
               Toast.makeText(context,
                       net.mivorio.dev713334.app773571.R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
               wallpaperSetPending = false;
           }
       }
    }

    @Override
    public final void onItemClick(int position) {
        try {
            String activityName = "net.mivorio.dev713334.app773571.Gallery199344_Content";
            // The detail screen is found by class name at run time; if it does not exist,
            // ClassNotFoundException is caught and the tap does nothing.
            final Intent intent = new Intent(this, Class.forName(activityName));
            // CLEAR_TOP removes activities above an existing instance of the detail screen in the
            // task instead of stacking another one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            ActivityNavigator.start(this, intent);
        } catch (ClassNotFoundException e) {

        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery199344_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return parentNavigator.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the adapter position and the group the action, as set in
        // onCreateContextMenu.
        int itemId = item.getItemId();
        int groupId = item.getGroupId();
        String text;
        // NO_POSITION means there is no photo to act on.
        if (itemId == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(item);
        }
        switch (groupId) {
            case 1:
                if (wallpaperEnabled) {
                    // wallpaper
                    permissionRequestCode = 2;
                    // Kept so the photo can be applied after the user answers the permission
                    // prompt, in applyWallpaper or onRequestPermissionsResult.
                    pendingPosition = itemId;
                    if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // Should we show an explanation?
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            // Show an explanation to the user *asynchronously* -- don't block
                            // this thread waiting for the user's response! After the user
                            // sees the explanation, try again to set the wallpaper.
                            text = getString(R.string.file_save_permission_request);
                            // Both dialog buttons share this listener; only OK requests the
                            // permission, Cancel leaves the wallpaper unset.
                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dlg, int which) {
                                    // only the positive button asks for the permission again
                                    if (which != DialogInterface.BUTTON_POSITIVE) {
                                        return;
                                    }
                                    ActivityCompat.requestPermissions(Gallery199344.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            permissionRequestCode);
                                }
                            };
                            new android.support.v7.app.AlertDialog.Builder(Gallery199344.this).setMessage(text).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                        } else {
                            // Literal 2, the same value just stored in permissionRequestCode.
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                        }
                    } else {
                        // If we already have permission to write to storage, then set the wallpaper right away.
                        applyWallpaper(pendingPosition);
                    }
                }
                return true;
            // The holder never adds group 2, so this only consumes the item.
            case 2:
                return true;
            case 3:
                if (shareEnabled) {
                    Intent intent = null;
                    String photoPath;
                    if (shareEnabled) {
                        intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/jpeg");
                        photoPath = getPhotoPath(itemId);
                        if (photoPath != "") {
                            // The asset path is appended to the provider's content URI, e.g.
                            // .../FileAssetProvider/Gallery199344/gallery_773571_713334_199344/a.jpg;
                            // FileAssetProvider strips the leading slash to get the asset name
                            // back.
                            String specifier = "content://net.mivorio.dev713334.app773571.provider.FileAssetProvider/";
                            Uri imageUri = Uri.parse(specifier + photoPath);
                            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                            String title = getString(R.string.share_using);
                            intent = Intent.createChooser(intent, title);
                        } else {
                            intent = null;
                        }
                    }
                    if (intent != null) {
                        startActivity(intent);
                        return true;
                    }
                }
                // Leads to the final return true, so an empty photo path still consumes the item
                // without sharing.
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Register to receive wallpaper change callback
        IntentFilter wallpaperIntentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy; the receiver lives as long as this activity
        // instance.
        registerReceiver(wallpaperChangeReceiver, wallpaperIntentFilter);

        if (slotId == -1) {
            slotId = SlotIdProvider.getSlotId(this);
        }
        setToolbarTitle(R.string.Gallery199344_activity_title);

        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // Starts from a third of the shorter side, then fits columns to the width and
            // stretches the size to fill it. For 1000x1800: min(333, 600) = 333, 1000 / 333 = 3
            // but 3 is below 3.003, so 4 columns, and 1000 / 4 = 250 pixels. For 1080x1920 it
            // stays 3 columns of 360.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            // calculate how many columns we can fit at this size
            columnCount = display.getWidth() / thumbnailSize;
            if (columnCount < display.getWidth() / (double) thumbnailSize) {
                columnCount++;
            }
            // now resize thumbnails to fill the available width
            thumbnailSize = display.getWidth() / columnCount;
            recyclerView.setHasFixedSize(true);
            // default has no body and falls into case 0, so any unknown layoutType gives a
            // vertical list.
            switch (layoutType) {
                default:
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;

                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);
            adapter = new PhotoAdapter(this, thumbnailSize, this);

            if (layoutType == 1) {
                // Spacing decoration only for the grid layout.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }

            recyclerView.setAdapter(adapter);
        }
        LinearLayout adContainer = findViewById(R.id.contentAdLayout);
        // AdLoader fills the contentAdLayout container; onDelayedAdLoad repeats the same call
        // later.
        AdLoader.loadAd(this, adContainer);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout adContainer = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adContainer);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches registerReceiver in onCreate; a receiver left registered would leak with the
        // destroyed activity.
        unregisterReceiver(wallpaperChangeReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Only the wallpaper request (code 2) is handled here; the photo chosen
                    // earlier is applied from pendingPosition.
                    applyWallpaper(pendingPosition);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        // onCreate looks up the recycler and contentAdLayout views, so this layout is expected to
        // contain them.
        setContentView(R.layout.photo_index_main);
    }

}
