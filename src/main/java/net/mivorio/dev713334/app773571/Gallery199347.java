/*
 * Shows a grid of photos bundled as app assets, opens a detail screen when a photo is tapped, and
 * offers a long-press menu to set a photo as wallpaper or share it. onCreate sizes square
 * thumbnails from the display and builds PhotoAdapter, which loads each thumbnail through
 * ImageCache. Each PhotoViewHolder sends taps to onItemClick and builds a context menu whose item
 * id is the adapter position and whose group id names the action. The wallpaper action may first
 * ask for storage write permission, remembering the position in pendingItemId until
 * onRequestPermissionsResult resumes it. setWallpaper copies the asset to shared Pictures storage
 * and hands its MediaStore Uri to a system chooser, or else writes the asset straight to
 * WallpaperManager. In that direct case wallpaperPending lets WallpaperChangeReceiver, registered
 * in onCreate and unregistered in onDestroy, confirm success with a toast.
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

/**
 *  Photo Index
 */

public class Gallery199347 extends MivorioActivity implements ItemClickListener
{

    /**
     * Static so the static nested PhotoViewHolder, which has no outer instance, can read it when
     * deciding whether to add the share menu entry.
     */
    private static boolean shareEnabled = true;
    /**
     * Worked out once, when the class loads, from DeviceCapabilities; it gates the wallpaper menu
     * entry, the context menu handling and setWallpaper itself.
     */
    private static boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();

    /**
     * Shared by every instance of this activity and used only by isParentReachable.
     */
    private static MivorioActivity.ParentNavigator parentNavigator = new MivorioActivity.ParentNavigator();

    /**
     * Set to 2 just before a storage permission request, and onRequestPermissionsResult matches
     * case 2 to carry on with the wallpaper.
     */
    int permissionRequestCode;
    /**
     * -1 means the slot id has not been fetched yet; onCreate replaces it only in that state.
     */
    int slotId = -1;
    /**
     * Adapter position of the photo waiting on the permission result, because the answer arrives
     * later in a separate callback.
     */
    private int pendingItemId;
    /**
     * Set true just before a WallpaperManager.setStream call and cleared again on an IOException
     * or once the receiver has shown its toast, so only wallpaper changes this activity made are
     * confirmed.
     */
    private boolean wallpaperPending = false;
    /**
     * Registered in onCreate and unregistered in onDestroy, so its lifetime matches the
     * activity's.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

    /**
     * Both values stay 0 until onCreate computes them from the display size, before the adapter is
     * created.
     */
    private int thumbSize = 0;
    private int columnCount = 0;

    /**
     * 1 selects a grid with spacing decoration; 0 or any other value falls to a plain vertical
     * list with no decoration.
     */
    private int layoutType = 1;

    PhotoAdapter photoAdapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;

    /**
     * Copy a photo from the asset manager to the "Pictures" media folder
     *
     * @param photoId Photo identifier
     * @param asWallpaper Whether the copy is named as a wallpaper
     * @return uri File uri to the new file, or null if the copy fails
     */
    private Uri copyPhotoToPictures(int photoId, boolean asWallpaper)
    {
        String assetPath = getPhotoPath(photoId);
        Uri fileUri = null;

        // Work goes on only for a non-empty asset path; the parsed relative path's last segment is
        // the asset's file name.
        if ((assetPath != "") && (fileUri = Uri.parse(assetPath)) != null)
        {
            final String assetName = fileUri.getLastPathSegment();
            String imageName = assetName;
            // The extension keeps its dot, so "sunset.png" gives ".png".
            String imageExtension = assetName.substring( assetName.lastIndexOf(".") );

            // For a wallpaper copy the base name becomes "wallpaper" and the asset's extension is
            // kept, so "sunset.png" is saved as "wallpaper.png", or as a numbered name if that one
            // is taken.
            if (asWallpaper) {
                if (assetName == null || "".equals(assetName)) {
                    imageName = "wallpaper";
                    imageExtension = ".jpg";
                }
                else {
                    imageExtension = assetName.substring( assetName.lastIndexOf(".") );
                    imageName = "wallpaper";
                }
            }
            else {
                if (assetName == null || "".equals(assetName)) {
                    imageName = "image";
                    imageExtension = ".jpg";
                }
            }

            File directory;
            // From API 8 the system's public Pictures directory is used; on older devices the same
            // place is built by hand under the external storage root. Both branches add the same
            // app subfolder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                directory =
                        new File(Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_PICTURES),
                                File.separator + "Daily quotes Say Good Things");
            }
            else {
                String pictureDirectoryPath = Environment.getExternalStorageDirectory() + File.separator + "Pictures";
                directory = new File(pictureDirectoryPath + File.separator + "Daily quotes Say Good Things");
            }

            // Create the app's pictures directory if it is missing.
            if (!directory.exists()) {
                directory.mkdirs();
            }

            final String fileName = buildUniqueFileUrl(
                    directory.getAbsolutePath(),
                    imageName,
                    imageExtension
            );

            fileUri = (fileName != null) ? Uri.parse(fileName) : null;
            final File file = (fileUri != null) ? new File(fileUri.getPath()) : null;

            if (file != null) {
                try {
                    // AssetManager.openFd only works for assets stored uncompressed in the
                    // package; otherwise it throws an IOException, which the catch below handles
                    // like any other copy failure.
                    copyAssetToFile(getResources().getAssets().openFd(assetPath), file);
                    // Asks the media scanner to index the new file, so that the MediaStore lookup
                    // in setWallpaper can find a row for its path.
                    this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
                }
                catch (IOException e) {
                    e.printStackTrace();
                    // The partial file is removed and null is returned, which setWallpaper reports
                    // with a failure toast.
                    file.delete();
                    fileUri = null;
                }
            }
        }

        return fileUri;
    }


    /**
     * Picks a name in the directory that no file uses yet: it first tries name+extension, then
     * name1, name2 and so on before the extension. With wallpaper.jpg and wallpaper1.jpg present
     * it returns ".../wallpaper2.jpg". It only checks whether files exist and never creates one,
     * so the name is free only at the moment of the check.
     */
    private static String buildUniqueFileUrl(
            String directory,
            String fileName,
            String fileExtension)
    {
        int index = 0;
        String url;

        // Append an increasing number to the name until no such file exists
        String uniqueName = fileName + fileExtension;
        File imageFile = new File(directory, uniqueName);

        boolean exists = imageFile.exists();
        while(exists) {
            index++;
            uniqueName = fileName + index + fileExtension;
            imageFile = new File(directory, uniqueName);
            exists = imageFile.exists();
        }

        // The URL is assembled from the directory string and the chosen name, not taken from
        // imageFile.
        url = "file://" + directory + File.separator + uniqueName;
        return url;
    }


    /**
     * Copy a file from the app asset folder to the source file
     * @param afd AssetFileDescriptor from AssetManager with the source file contents
     * @param file File to contain the copy of the asset
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File file) throws IOException
    {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(file));

            int b;
            // Copies in 8 KB chunks; read returns how many bytes it filled, or -1 at the end of
            // the stream, and only that many bytes are written.
            byte[] buffer = new byte[8192];
            while ((b = in.read(buffer)) != -1) {
                out.write(buffer, 0, b);
            }

        } catch (IOException e) {
            e.printStackTrace();
            // Logged and rethrown so that copyPhotoToPictures can delete the partial file and
            // return null.
            throw e;

        } finally {
            // Closing the buffered output flushes its last chunk to disk, so a failure to write
            // that data shows up here as an IOException and is rethrown.
            try {
                if (in != null) {
                    in.close();
                }

                if (out != null) {
                    out.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }


    /**
     * Maps a position to an asset path by looking up the photo_files array and adding the gallery
     * asset folder; an empty entry gives "". The position comes from the adapter, which lists a
     * different array (photo_index_files), so the two arrays are paired entry by entry and photoId
     * must be a valid index into both.
     */
    private String getPhotoPath(int photoId)
    {
        String[] photoFiles = getResources().getStringArray(R.array.Gallery199347_photo_files);
        return (!"".equals(photoFiles[photoId])) ?  "Gallery199347/gallery_773571_713334_199347/" + photoFiles[photoId] : "";
    }


    /**
     * Sets the photo at photoId as wallpaper. On API 9 or later, or when
     * SetWallpaperHelper.useChooser() says so, the user picks the target app from a chooser.
     * Otherwise the asset bytes go straight to WallpaperManager.
     */
    private void setWallpaper(int photoId)
    {
        if (wallpaperEnabled) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
                    || SetWallpaperHelper.useChooser())
            {
                if (wallpaperEnabled) {

                    final String assetPath = getPhotoPath(photoId);
                    if (assetPath != "")
                    {
                        // Create a copy of the photo in the Pictures media directory
                        Uri sourceUri = copyPhotoToPictures(photoId, wallpaperEnabled);
                        if (sourceUri == null) {
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            return;
                        }

                        // Get the full file path for the new image
                        File source = new File(sourceUri.getPath());
                        String sourcePath = source.getAbsolutePath();

                        // Get image uri based on its file path
                        Cursor cursor = getContentResolver().query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID},
                                MediaStore.Images.Media.DATA + "=? ", new String[]{sourcePath}, null
                        );

                        Uri imageUri;
                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        }
                        else if (source.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, sourcePath);
                            imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        else {
                            // With neither a row nor a file nothing is launched and no message is
                            // shown.
                            imageUri = null;
                        }
                        if (cursor != null) {
                            cursor.close();
                        }

                        if (imageUri != null) {
                            Intent setIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                            setIntent.setDataAndType(imageUri, "image/*");
                            setIntent.putExtra("mimeType", "image/*");
                            // The grant flags let whichever app the user picks open the content
                            // Uri.
                            setIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            Intent chooserIntent = Intent.createChooser(setIntent, getString(R.string.set_as_chooser_title));
                            // NEW_TASK starts the chooser as its own task.
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            getActivityTitleForAnalytics();
                            try {
                                startActivity(chooserIntent);
                                return;
                            }
                            catch (ActivityNotFoundException e) {

                                // Let the helper handle a missing chooser target when it can
                                if (SetWallpaperHelper.isFallbackAvailable()) {
                                    SetWallpaperHelper.showFallback(this);
                                    return;
                                }

                                // Otherwise fall back to setting the wallpaper with WallpaperManager
                                try {
                                    if (assetPath != "") {
                                        try (InputStream ims = this.getResources().getAssets().open(assetPath)) {
                                            // The flag is set before setStream so that the
                                            // wallpaper-changed broadcast it causes finds it true
                                            // in WallpaperChangeReceiver.
                                            wallpaperPending = true;
                                            WallpaperManager.getInstance(this).setStream(ims);
                                            getActivityTitleForAnalytics();
                                        }
                                        catch (IOException e2) {
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                                catch (NullPointerException e2) {
                                    //do nothing
                                }
                            }
                        }
                    }
                }
            }
            else {
                //  Set the wallpaper directly with WallpaperManager
                final String assetPath = getPhotoPath(photoId);
                if (assetPath != "") {
                    try (InputStream ims = this.getResources().getAssets().open(assetPath)) {
                        wallpaperPending = true;
                        WallpaperManager.getInstance(this).setStream(ims);
                        getActivityTitleForAnalytics();
                    }
                    catch (IOException e2) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }


    /**
     * Opens the content activity for the tapped photo, loading its class by name at run time and
     * passing the position as "index_position". CLEAR_TOP means an instance already in the task is
     * brought forward and the activities above it are removed. If the class is not found the tap
     * does nothing. A NO_POSITION value from the view holder is passed on unchanged.
     */
    @Override
    public final void onItemClick(int position)
    {
        try {
            Class contentClass = Class.forName("net.mivorio.dev713334.app773571.Gallery199347_Content");
            Intent contentIntent = new Intent(this, contentClass);
            contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            contentIntent.putExtra("index_position", position);
            ActivityNavigator.start(this, contentIntent);
        }
        catch (ClassNotFoundException e) {
            //do nothing
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery199347_activity_title);
    }


    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }


    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }


    /**
     * Parent activity class names come from a string array resource rather than from code.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }


    @Override
    protected boolean isDetailActivity() {
        return false;
    }


    @Override
    protected boolean isParentReachable() {
        // Asks the shared navigator whether a parent screen can be reached, passing the "material"
        // key.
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
    public boolean onContextItemSelected(MenuItem item)
    {
        int itemID = item.getItemId();
        // The item id carries the adapter position set in onCreateContextMenu. NO_POSITION
        // is passed to super.
        if (itemID != RecyclerView.NO_POSITION) {
            // Group ids are set in onCreateContextMenu: 1 sets the wallpaper and 3 shares. No menu
            // entry in this class uses group 2, which just reports the item as handled.
            int groupId = item.getGroupId();
            switch (groupId) {
                case 1:
                {
                    // Set selected photo as wallpaper
                    if (wallpaperEnabled) {
                        // The request code and position are stored before any prompt, because the
                        // permission result and the dialog callback both come back later without
                        // the menu item.
                        permissionRequestCode = 2;
                        pendingItemId = itemID;
                        final String permission = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
                        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                            // True when the user has refused before; a short explanation is shown
                            // first, and only its OK button goes on to the actual request.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                                String permMsg = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialogInterface, int which) {
                                        // Only DialogInterface.BUTTON_POSITIVE goes on
                                        // to request the permission. Any other button leaves the
                                        // wallpaper unset.
                                        switch (which) {
                                            default: {
                                                return;
                                            }
                                            case DialogInterface.BUTTON_POSITIVE: {
                                                ActivityCompat.requestPermissions(Gallery199347.this,
                                                            new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                            Gallery199347.this.permissionRequestCode);
                                                return;
                                            }
                                        }
                                    }
                                };
                                new android.support.v7.app.AlertDialog.Builder(this).setMessage(permMsg).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                                // The event counts as handled while the dialog or permission
                                // prompt is open; the wallpaper is set later, if at all.
                                return true;
                            } else {
                                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                            }
                            return true;
                        } else {
                            // Permission already granted, so the wallpaper is set at once.
                            setWallpaper(pendingItemId);
                        }
                    }
                    break;
                }

                case 2:
                {
                    break;
                }

                case 3:
                {
                    // Share selected photo
                    if (shareEnabled)
                    {
                        Intent shareIntent = null;
                        if (shareEnabled)
                        {
                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("image/jpeg");

                            // Share uses the same photo_files lookup as the wallpaper path.
                            String assetPath = getPhotoPath(itemID);
                            if (assetPath != "") {
                                // The stream is a content Uri made of the provider authority
                                // followed by the asset path, so the receiving app reads the photo
                                // through a content provider rather than from a file.
                                sendIntent.putExtra(Intent.EXTRA_STREAM,
                                        Uri.parse(
                                                "content://net.mivorio.dev713334.app773571.provider.FileAssetProvider/" + assetPath
                                        )
                                );
                                shareIntent = Intent.createChooser(sendIntent, getString(R.string.share_using));
                            }
                        }

                        // With an empty asset path no chooser was built, so control falls to break
                        // and the item is still reported as handled.
                        if (shareIntent != null)
                        {
                            this.startActivity(shareIntent);
                            return true;
                        }
                    }
                    break;
                }

                default:
                    return super.onContextItemSelected(item);
            }
            // Groups 1, 2 and 3 always report the item as handled, even when their action was
            // switched off.
            return true;
        }
        return super.onContextItemSelected(item);
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Paired with unregisterReceiver in onDestroy; the receiver only reacts while
        // wallpaperPending is true.
        IntentFilter filter = new IntentFilter( Intent.ACTION_WALLPAPER_CHANGED );
        registerReceiver(wallpaperReceiver, filter);

        // The slot id is fetched only while slotId still holds its -1 start value.
        if (slotId == -1) {
            slotId = SlotIdProvider.getSlotId(this);
        }

        setToolbarTitle(R.string.Gallery199347_activity_title);

        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null)
        {
            //  This is a kind of hack to scale the thumbnails uniformly
            //  and also allow a variable number of columns per line to
            //  accommodate both landscape and portrait orientation using
            //  the little allotted screen real estate.
            Display display = ((WindowManager) getSystemService(Gallery199347.WINDOW_SERVICE)).getDefaultDisplay();
            thumbSize = Math.min( display.getWidth() / 3, display.getHeight() / 3);

            //  - Determine columnCount as a ratio of gridWith/thumbSize
            //  - Not all thumbSize values will result in a integer column count.
            //  - If the column count is has a non-integer value, round up to
            //    next integer and reset thumbSize bu dividing the grid width
            //    by columnCount.
            columnCount = display.getWidth() / thumbSize;
            if (columnCount < (double)display.getWidth() / thumbSize) {
                ++columnCount;                  //make column count an integer, not double
            }
            thumbSize = display.getWidth() / columnCount;

            // Item sizes do not depend on content, since every thumbnail has the fixed size set in
            // the view holder.
            recyclerView.setHasFixedSize(true);

            switch(layoutType) {
                // An unknown layoutType falls through into case 0 and gets the linear list.
                default:
                case 0: layoutManager = new LinearLayoutManager(this);
                    break;
                case 1: layoutManager = new GridLayoutManager(this, columnCount);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);

            //  Create an adapter for each array of photos used for viewholders
            photoAdapter = new PhotoAdapter(this, thumbSize, this);

            //  Add item decoration for uniform spacing around each grid view
            if (layoutType == 1) {
                // Adds 4.0f of spacing around grid cells; the list layout gets no decoration.
                recyclerView.addItemDecoration(
                        new GridSpacingDecoration(this, 4.0f));
            }
            recyclerView.setAdapter(photoAdapter);
        }

        //  Load and configure the ad container view layout set in xml
        final LinearLayout adLayoutContainer = findViewById(R.id.contentAdLayout);
        // The ad container is filled here and filled again in onDelayedAdLoad.
        AdLoader.loadAd(this, adLayoutContainer);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        final LinearLayout adLayoutContainer = findViewById(R.id.contentAdLayout);
        // Reloads the ad into the same container found in onCreate.
        AdLoader.loadAd(this, adLayoutContainer);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here balances the registration in onCreate; without it the receiver would
        // stay registered after the activity is gone.
        unregisterReceiver(wallpaperReceiver);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    /**
     * Supplies one grid cell per entry of the photo_index_files array, read once in the
     * constructor, so the item count is that array's length. Thumbnails load through the shared
     * ImageCache, and every view holder gets the same square size and click listener.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter
    {
        private final LayoutInflater inflater;
        int photoFilesRes = R.array.Gallery199347_photo_index_files;
        String[] photoFiles;
        Resources resources;

        private ItemClickListener itemClickListener;

        private int thumbSize;

        /**
         * Taken from ImageCache.getInstance, so the adapter uses the cache instance that call
         * returns rather than making its own.
         */
        private ImageCache imageCache = null;


        public PhotoAdapter(Context context, int thumbSize, ItemClickListener itemClickListener)
        {
            this.inflater = LayoutInflater.from(context);
            this.imageCache = ImageCache.getInstance(context);

            resources = context.getResources();
            this.photoFiles = resources.getStringArray(photoFilesRes);

            this.thumbSize = thumbSize;
            this.itemClickListener = itemClickListener;
        }


        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }


        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
        {
            final PhotoAdapter.PhotoViewHolder photoViewHolder = (PhotoViewHolder) viewHolder;

            if (photoViewHolder != null && photoViewHolder.thumbnail != null)
            {
                // Each cell's path is the asset folder plus the photo_index_files entry at this
                // position.
                final String photoPath = "Gallery199347/gallery_773571_713334_199347/" +  photoFiles[position];

                final ImageLoadTask photoLoadTask =
                        new ImageLoadTask(photoViewHolder.thumbnail, photoPath);

                // The path is stored as the view's tag before loading. When load hands back
                // a drawable directly, it is shown at once and the tag cleared.
                photoViewHolder.thumbnail.setTag(photoPath);

                // When load returns a drawable it is shown at once; when it returns null the image
                // is left to photoLoadTask and the view's tag still holds the path.
                BitmapDrawable drawable =
                        imageCache.load(photoPath, photoLoadTask);
                if (drawable != null) {
                    photoViewHolder.thumbnail.setImageDrawable(drawable);
                    photoViewHolder.thumbnail.setTag(null);
                }
            }
        }


        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemType)
        {
            Context context = parent.getContext();
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            // attachToRoot is false because RecyclerView adds the item view itself; the parent is
            // still passed so the layout's params are resolved against it.
            View itemView = layoutInflater.inflate(R.layout.index_grid_entry, parent, false);

            return new PhotoViewHolder(itemView, thumbSize, itemClickListener);
        }


        public static final class PhotoViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener
        {
            ImageView thumbnail = null;
            private ItemClickListener itemClickListener;


            /**
             * Sets the thumbnail to a thumbSize by thumbSize square. The context menu listener is
             * attached only when wallpaper or share is enabled, so with both off a long press
             * shows no menu.
             */
            public PhotoViewHolder(View view, int thumbSize, ItemClickListener itemClickListener)
            {
                super(view);
                this.itemClickListener = itemClickListener;
                view.setOnClickListener(this);
                if (wallpaperEnabled || shareEnabled) {
                    view.setOnCreateContextMenuListener(this);
                }
                this.thumbnail = view.findViewById(R.id.thumbnail);
                if (this.thumbnail != null) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(thumbSize, thumbSize);
                    this.thumbnail.setLayoutParams(layoutParams);
                }
            }


            @Override
            public final void onClick(View view) {
                if (itemClickListener != null) {
                    // getAdapterPosition returns RecyclerView.NO_POSITION while the item is not
                    // bound to a position, and that value is passed to the listener as is.
                    int position = getAdapterPosition();
                    itemClickListener.onItemClick(position);
                }
            }


            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
            {
                int position = getAdapterPosition();
                int order = 0;
                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if (wallpaperEnabled) {
                    // The menu item id carries the adapter position and the group id names the
                    // action, which onContextItemSelected reads back through getItemId and
                    // getGroupId.
                    menu.add(1, position, order, R.string.photo_context_menu_wallpaper);
                }

                if (shareEnabled) {
                    menu.add(3, position, order, R.string.photo_context_menu_share);
                }
            }

        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode) {
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }

            // Resumes the wallpaper for the stored position only when the first result is a grant;
            // a denial, or an empty result from a cancelled request, does nothing.
            case 2: {
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                        setWallpaper(pendingItemId);
                }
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
        setContentView(R.layout.photo_index_main);
    }


    /**
     * An inner, non-static class, so it can read and clear the activity's wallpaperPending flag.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver
    {
        private WallpaperChangeReceiver() {/* empty */}


        @Override
        public final void onReceive(Context context, Intent intent)
        {
            // Any wallpaper change while the flag is set counts as success; the flag is then
            // cleared so later changes show no toast.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
