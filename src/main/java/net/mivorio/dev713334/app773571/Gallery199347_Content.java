/*
 * Shows the gallery's bundled photos as a swipeable pager, with captions the user can toggle, and
 * lets the user share the current photo or set it as wallpaper. PhotoPagerAdapter builds one
 * PhotoViewerFragment per entry of three parallel string arrays and keeps weak references so
 * caption changes can reach pages that are alive. Setting a wallpaper runs checkStoragePermission,
 * then onRequestPermissionsResult if needed, then setAsWallpaper, which copies the asset into the
 * public Pictures folder, resolves a MediaStore Uri and opens an attach-data chooser, with a
 * direct WallpaperManager call as a fallback. A receiver registered in onCreate and unregistered
 * in onDestroy shows a success toast only after a direct set. Caption visibility survives
 * recreation through the "CaptionState" bundle key.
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
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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

public class Gallery199347_Content extends MivorioActivity implements ViewPager.OnPageChangeListener
{
	
	// Helper used to decide whether the parent activity can be navigated to.
	private final static MivorioActivity.ParentNavigator parentNavigator = new ParentNavigator();
	/**
	 * Pages are built lazily and off-screen ones may be destroyed, so fragmentRefs is a cache
	 * keyed by position that lets the activity reach live pages without keeping them in memory.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
			/**
			 * Entries are cleared but never removed, so a lookup can give null or a reference
			 * whose get() is null; callers must check both.
			 */
			Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>(); 		    

		    public PhotoPagerAdapter(FragmentManager fm) {
		        super(fm);
		    }

			@Override
		    public void destroyItem(ViewGroup container, int position, Object object) { 
		        super.destroyItem(container, position, object);
				// After clear() the reference yields null, so the caption loop in
				// onOptionsItemSelected skips this destroyed page.
				WeakReference<Fragment> weakRef = fragmentRefs.get(position); 
	            if (weakRef != null) 
	            { 
	                weakRef.clear(); 
	            } 				
			}
			
		    @Override
		    public int getCount() {
				final Resources r = getResources();
				// The page count comes from the files array alone; getItem indexes the titles and
				// captions arrays by the same position, so they need at least as many entries.
				return r.getStringArray(R.array.Gallery199347_photo_files).length;
		    }

		    @Override
		    public Fragment getItem(int position) {
				Fragment f = null;
		    	final Resources r = getResources();
		        if (r != null) {
			        final String[] photoFiles = r.getStringArray(R.array.Gallery199347_photo_files);
			        final String[] photoTitles= r.getStringArray(R.array.Gallery199347_photo_titles);
			        final String[] photoCaptions= r.getStringArray(R.array.Gallery199347_photo_captions);
			        if (photoFiles != null && photoTitles != null && photoCaptions != null) {
			        	// The caption state is read when the page is made, so a new page starts
			        	// with the current toggle; every page gets the same imageCache, which
			        	// onCreate sets before setAdapter.
			        	f = PhotoViewerFragment.newInstance("Gallery199347/gallery_773571_713334_199347/" + photoFiles[position], photoTitles[position], photoCaptions[position], mCaptionsVisible, imageCache);
 			        }
			    }
		        // Stays null when resources or any of the three arrays is null.
		        return f;
		    }
			@Override
		    public Object instantiateItem(ViewGroup container, int position) {
		        // Keep a weak reference to the instantiated fragment so its caption can be updated later
		        Object retObj = super.instantiateItem(container, position);
		        if (retObj != null) {
		        	// The cast holds because getItem only creates PhotoViewerFragment pages.
		        	PhotoViewerFragment pf = (PhotoViewerFragment) retObj;
			        WeakReference<Fragment> weakRef = fragmentRefs.get(position); 
				    if (weakRef != null) 
				    {
				        weakRef.clear(); 
				    } 			
		        	// updateFragment also calls this for pages that already exist; super then
		        	// returns the attached fragment, and the old reference is swapped for a new
		        	// one to the same object.
		        	fragmentRefs.put(position, new WeakReference<Fragment>(pf));
		        }
				return retObj;
		    }			    	
		}
	
    PhotoPagerAdapter pagerAdapter;
  	PhotoViewPager viewPager;
  	private int permissionRequestCode;
  	int pendingPosition = -1;

  	/**
  	 * When true, onCreate opens the page named by the "index_position" intent extra.
  	 */
  	private boolean mUseIntentIndex = true;

  	/**
  	 * When false, wallpaper entries are left out of both menus and setAsWallpaper returns at once.
  	 */
  	private boolean mValidWallpaperSettings = !DeviceCapabilities.isWallpaperUnsupported();
  	private boolean mValidShareSettings = true;
  	private boolean mCaptionsDefaultState = true;

  	private final BroadcastReceiver  mWallpaperReceiver = new WallpaperReceiver();
  	/**
  	 * Set just before a direct WallpaperManager call so the next wallpaper-changed broadcast shows
  	 * a success toast; the chooser path never sets it.
  	 */
  	private boolean mWaitingOnWallpaperSet = false;
	private boolean mCaptionsVisible = mCaptionsDefaultState;
	private ImageCache imageCache = null;
	
    private Uri copyPhotoToPictures(final int index, final boolean isWallpaper)
    {
    	final String filename = getPhotoPath(index);
    	File file = null;
    	if (filename != "")
    	{
		    Uri pictureUri = null;
		    final Uri sourceUri = Uri.parse(filename);
		    if (sourceUri != null)
		    {
			    String baseName = sourceUri.getLastPathSegment();
			    String extension = baseName.substring(baseName.lastIndexOf("."));
			    if (isWallpaper)
			    {
				    if (baseName != null && !("".equals(baseName)))
				    {
					    extension = baseName.substring(baseName.lastIndexOf("."));
					    baseName = "wallpaper";
				    }
				    else
				    {
					    baseName = "wallpaper";
					    extension = ".jpg";
				    }
			    }
			    else
			    {
				    if (baseName == null || "".equals(baseName))
				    {
					    baseName = "image";
					    extension = ".jpg";
				   	}
			   	}
			    File photoDirectory;
			    // getExternalStoragePublicDirectory needs API 8; older devices build the same
			    // Pictures path from the storage root by hand.
			    if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO)
			    {
			    	photoDirectory = new File(
			    		Environment.getExternalStoragePublicDirectory(
			    						Environment.DIRECTORY_PICTURES), File.separator + "Daily quotes Say Good Things");
		    	}
			    else
			    {
			    	photoDirectory = new File(Environment.getExternalStorageDirectory()
			    	+ File.separator + "Pictures" + File.separator + "Daily quotes Say Good Things");
			    }
			   	if (false == photoDirectory.exists())
			   	{
			   		photoDirectory.mkdirs();
				}
				String filePath = photoDirectory.getAbsolutePath();
				if (filePath != null)
				{
					filePath = uniqueFilePath(filePath, baseName, extension);
				}
				if (filePath != null)
				{
					pictureUri = Uri.parse(filePath);
				}
			    if (pictureUri != null)
			   	{
			   		file  = new File(pictureUri.getPath());		      	
			   	}
			   	if (file != null)
			   	{
			   		try
			   		{
						// On a copy failure the partly written file is deleted and null is returned.
						copyAssetToFile(getResources().getAssets().openFd(filename), file);
						// The scan runs asynchronously, so setAsWallpaper may not find a
						// MediaStore row yet and then inserts one itself.
						final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, pictureUri);
						sendBroadcast(intent);
					}
					catch(IOException ioEx)
					{
							ioEx.printStackTrace();
							file.delete();
							pictureUri = null;
					}
			   	}
			    return pictureUri;
		    }
		}
		return null;
	}

	// Appends a counter to the base name until no file with that name exists in the directory.
	private static String uniqueFilePath(final String directory, final String baseName, final String extension)
	{
		int i = 0;
		String fileName = baseName + extension;
		File file = new File(directory, fileName);
		while (file.exists())
		{
			i++;
			fileName = baseName + i + extension;
			file = new File(directory, fileName);
		}
		return "file://" + directory + File.separator + fileName;		    		
	}
		/**
		 * onRequestPermissionsResult matches this code to continue with setAsWallpaper after a
		 * grant.
		 */
		private static final int SET_WALLPAPER_REQUEST_CODE = 2;
		private void checkStoragePermission()
		{
				    // Assigned before the dialog is shown because the dialog's click listener
				    // reads this field when it sends the request.
				    permissionRequestCode = SET_WALLPAPER_REQUEST_CODE;
							
					if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
					{
					    // Should we show an explanation?
						if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
					    {
					        // Show an explanation to the user *asynchronously* -- don't block
					        // this thread waiting for the user's response! After the user
					        // sees the explanation, try again to request the permission.

							String message = getString(R.string.file_save_permission_request);
							DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
							{
							       @Override
							       public void onClick(DialogInterface dialog, int which)
							       {
							           switch (which)
							           {
							               case DialogInterface.BUTTON_POSITIVE:
      				                        // If positive, request external storage permissions.
											ActivityCompat.requestPermissions(Gallery199347_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
							                   break;
							               case DialogInterface.BUTTON_NEGATIVE:
							                   //No button clicked
							                   break;
							           }
							       }
							};
					
							android.support.v7.app.AlertDialog.Builder  builder = new android.support.v7.app.AlertDialog.Builder(this);
							builder.setMessage(message).setPositiveButton(android.R.string.ok, dialogClickListener).setNegativeButton(android.R.string.cancel, dialogClickListener).create().show();
					        
		
					    } else {

					        // No explanation needed; request the permission
					        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, SET_WALLPAPER_REQUEST_CODE);

					        // SET_WALLPAPER_REQUEST_CODE is an app-defined int constant. The callback method gets the
					        // result of the request.
					    }
				    }
				    else
				    {
				    	// Permission is already held, so the current page is set as wallpaper
				    	// straight away.
				    	setAsWallpaper(viewPager.getCurrentItem());
				    }
		}

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
    	switch (requestCode) {
	    	// A denial or a cancelled request, which gives empty arrays, ends here without calling
	    	// super; the user must pick the menu item again.
	    	case SET_WALLPAPER_REQUEST_CODE: {
    	        // If request is cancelled, the result arrays are empty.
		        if (grantResults.length > 0
	                	&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
		    
		            // Permission is granted
		            setAsWallpaper(viewPager.getCurrentItem());
		            return;
		        } else {
		        	return;
		        }
			}
		}
		// Request codes other than this activity's own are left to the superclass.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
  
    @Override
    public final void onPageScrollStateChanged(int state)
    {
    }

    @Override
    public final void onPageScrolled(int currentPage, float offsetRatio, int offsetPixels)
    {
    	// While swiping, the page being left and the next one are both on screen, so both get the
    	// current caption state; updateFragment ignores currentPage+1 past the last page.
    	updateFragment(currentPage, mCaptionsVisible, false);
    	updateFragment(currentPage+1, mCaptionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position)
    {
    	viewPager.pendingScroll = null;
    	updateFragment(position, mCaptionsVisible, false);
    }
    
    @Override
    protected String getActivityTitleForAnalytics()
    {
		return getString(R.string.Gallery199347_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
    	return "Photo";
    }
    
    @Override
    protected int getDetailOverridesResId() {
		// Unpinned theme variants are swapped for their pinned versions; any other theme id passes
		// through unchanged.
		int themeId = super.getDetailOverridesResId();
		if (themeId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
		{
			return R.style.DetailOverrides_PinnedWithBackgroundImage;
		}
		else if (themeId == R.style.DetailOverrides_UnpinnedNoImage)
		{
			return R.style.DetailOverrides_PinnedNoImage;
		}
		return themeId;
    }
  
    @Override
    protected boolean getHandleCustomWindowColor()
    {
		return false;
    }

	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

    @Override
    protected boolean isDetailActivity()
    {
    	return true;
    }

    @Override
    protected boolean isParentReachable()
    {
		return parentNavigator.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled()
    {
		return true;
    }
    
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();	
		return;
	}

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
		// Group ids match those added in onCreateContextMenu: 1 is wallpaper, 3 is share; group 2
		// is consumed without doing anything.
		int currentItem = viewPager.getCurrentItem();
		if (-1 != currentItem) {
			switch (item.getGroupId()) {
			case 1:
				if (mValidWallpaperSettings == true) {
					checkStoragePermission();
				}
				return true;
			case 2:
				return true;
			case 3:
				if (mValidShareSettings == true) {
					Intent intent = createShareIntent(currentItem);
					if (intent != null) {
						startActivity(intent);
					}
				}
				return true;
			}
		}
		return super.onContextItemSelected(item);
	}

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Gallery199347_activity_title);
  		if (savedInstanceState != null)
	    {
		    // A saved state wins over the default; a bundle without the key gives true.
		    mCaptionsVisible = savedInstanceState.getBoolean("CaptionState",true);
  		}
  		else
  		{
  			mCaptionsVisible = mCaptionsDefaultState;
  		}
		imageCache = ImageCache.getInstance(this);
		final IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
	    // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
	    // the activity.
	    registerReceiver(mWallpaperReceiver, wallpaperFilter);
	    this.pagerAdapter = new PhotoPagerAdapter(this.getSupportFragmentManager());
	    this.viewPager = this.findViewById(R.id.pager);
	    // Converts 16 dp to pixels for the gap between pages; at a density of 2.0 this gives 32
	    // px.
	    final int pageMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        this.viewPager.setPageMargin(pageMargin);
	    this.viewPager.setAdapter(this.pagerAdapter);
	    this.viewPager.setOnPageChangeListener(this);
		if (mUseIntentIndex)
		{
		    int position = -1;
	    	final Bundle b = this.getIntent().getExtras();
			if (b != null)
			{
				position = b.getInt("index_position", -1);
			}
			if (-1 != position)
			{
				// Jumps without animation; ViewPager clamps a position beyond the last page to the
				// last page.
				this.viewPager.setCurrentItem(position, false); 
			}
		}

        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        // onDelayedAdLoad repeats this load into the same layout.
        AdLoader.loadAd(this, adLayout, AdPlacement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo menuInfo) {
	super.onCreateContextMenu(menu, view, menuInfo);
	menu.setHeaderTitle(R.string.photo_context_menu_title);
	if (mValidWallpaperSettings == true) {
	    menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
	}
	if (mValidShareSettings == true) {
	    menu.add(3, 0, 0, R.string.photo_context_menu_share);
	}
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
	this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
	if (menu != null) {
	    // With captions off by default, the toggle item is removed from the inflated menu.
	    if (mCaptionsDefaultState == false)
		menu.removeItem(R.id.captions);
	    if (mValidWallpaperSettings == false)
		menu.removeItem(R.id.set_as_wallpaper);
	}
	if (mValidShareSettings == true) {
	    // The share item is added in code and always shown in the toolbar with its icon.
	    MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
	    if (item != null) {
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
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		final LinearLayout adLayout = findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, adLayout, AdPlacement.CONTENT);
	}

    @Override
    public void onDestroy()
    {
    	super.onDestroy();
		unregisterReceiver(mWallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
    	switch(item.getItemId()) {
		case R.id.captions:
			// The current page gets a forced update; the loop then sets the other live pages
			// without forcing, and pages built later read the new value in getItem.
			mCaptionsVisible = !mCaptionsVisible;
			int currentItem = viewPager.getCurrentItem();
			updateFragment(currentItem, mCaptionsVisible , true);
			for (int i = 0; i < pagerAdapter.getCount(); i++) {
			    Fragment fragment = null;
			    WeakReference<Fragment> weakRef = pagerAdapter.fragmentRefs.get(i);
			    if (weakRef != null) {
				fragment = weakRef.get();
			    }
			    PhotoViewerFragment f = (PhotoViewerFragment) fragment;
			    // Skips the current page, which was already updated above.
			    if (i != currentItem) {
				if (f != null)
				    f.setCaptionVisible(mCaptionsVisible, false);
			    }
			}
			return true;
		case R.id.set_as_wallpaper:
			checkStoragePermission();
			return true;
		case R.id.share:
			Intent intent = createShareIntent(viewPager.getCurrentItem());
			if (intent != null) {
				startActivity(intent);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause()
    {
    	super.onPause();
    }    
    
    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState)
    {
  		if (savedInstanceState != null)
  		{
		    // Reads the same key with the same default as onCreate, so both paths agree.
		    mCaptionsVisible = savedInstanceState.getBoolean("CaptionState", true);
	  	}
    	super.onRestoreInstanceState(savedInstanceState);
    }
    
    @Override
    protected void onResume()
    {
    	super.onResume();
    }    
    
    @Override
    public void onSaveInstanceState(final Bundle outState)
    {
    	super.onSaveInstanceState(outState);
  		if (outState != null)
  		{
		    outState.putBoolean("CaptionState", mCaptionsVisible);
	  	}
    }
    
    @Override
    protected void onStart()
    {
    	super.onStart();
    }    
    
    @Override
    protected void onStop()
    {
    	super.onStop();
    }    
    
    @Override
    protected void setContentView() 
    {
		this.setContentView(R.layout.photo_main);
    }

	/**
	 * Builds an ACTION_SEND intent whose stream is a content Uri formed from the provider
	 * authority and the asset path, wrapped in a chooser; it returns null when the index has no
	 * photo.
	 */
	private Intent createShareIntent(final int index)
	{
		Intent sendIntent = null;
		if(mValidShareSettings == true)
		{
			if (mValidShareSettings == true) {
			sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("image/jpeg");
			final String filename = getPhotoPath(index);
			if (filename != "") {
				sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://net.mivorio.dev713334.app773571.provider.FileAssetProvider/" + filename));
			}
			else
			{
				sendIntent = null;
			}
		    }
		}
		if (sendIntent != null)
		{
			return Intent.createChooser(sendIntent, getString(R.string.share_using));
		}
		else
		{
			return null;
		}
	}

	/**
	 * Maps a page index to its asset path, e.g. index 0 with entry "a.jpg" gives
	 * "Gallery199347/gallery_773571_713334_199347/a.jpg"; an out-of-range index or an empty entry
	 * gives "", which callers check before use.
	 */
	private String getPhotoPath(final int index) {
		final String[] photoFiles = getResources().getStringArray(R.array.Gallery199347_photo_files);
		if(index < 0
				|| index >= photoFiles.length || "".equals(photoFiles[index]))
		{
			return "";
		}
		return "Gallery199347/gallery_773571_713334_199347/" + photoFiles[index];
	}

	private void setAsWallpaper(final int index)
	{
	    if (mValidWallpaperSettings != true)
    	{
    		return;
    	}
    	
		// Below API 9, unless the helper asks for the chooser, the asset stream goes straight to
		// WallpaperManager.
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD && !SetWallpaperHelper.useChooser())
		{
			final String filename = getPhotoPath(index);
			if(filename != "")
			{
				try (final InputStream bitmapIS = getResources().getAssets().open(filename))
				{
					mWaitingOnWallpaperSet = true;
					WallpaperManager.getInstance(this).setStream(bitmapIS);
					getActivityTitleForAnalytics();
				}catch(IOException ex)
				{
					mWaitingOnWallpaperSet = false;
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}
		}
		else if (mValidWallpaperSettings == true)
		{
			final String filename = getPhotoPath(index);
		    if (filename != "")
		    {
		    	// mValidWallpaperSettings is true on this path, so the copy is saved under the
		    	// "wallpaper" base name.
		    	final Uri pictureUri = copyPhotoToPictures(index, mValidWallpaperSettings);
		    	if (pictureUri == null)
		    	{
		    		Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
		    		return;
		    	}
			    File fileForUri = new File(pictureUri.getPath());	
			    // Pass the url into the system wallpaper chooser
				Uri wallpaperUri = null;
				String data = fileForUri.getAbsolutePath();
			    Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
	                    new String[] { MediaStore.Images.ImageColumns._ID },
	                    MediaStore.Images.ImageColumns.DATA + "=? ",
	                    new String[] { data }, null);
			    if (c != null && c.moveToFirst()) {
			        int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
			        wallpaperUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
			    } else if (fileForUri.exists()) {
			        ContentValues values = new ContentValues();
			        values.put(MediaStore.MediaColumns.DATA, data);
			        wallpaperUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			    }
			    if (c != null)
			    {
			    	c.close();
			    }
			    if (wallpaperUri != null)
			    {
					Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
					intent.setDataAndType(wallpaperUri, "image/*");
			    	intent.putExtra("mimeType", "image/*");
					// The grant flags let the app the user picks read the MediaStore Uri, and the
					// chooser starts in a new task.
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
					chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivityTitleForAnalytics();
					try
					{
						startActivity(chooserIntent);
					}
					catch(ActivityNotFoundException ex)
					{
						// When no app handles ACTION_ATTACH_DATA, the helper's fallback is shown
						// if one exists; otherwise the asset is set directly.
						if (SetWallpaperHelper.isFallbackAvailable() == true)
						{
							SetWallpaperHelper.showFallback(this);	
						}
						else if (mValidWallpaperSettings == true)
						{
							try
							{
							    if (filename != "")
							    {
							    	try (final InputStream bitmapIS = getResources().getAssets().open(filename))
							    	{
							    		mWaitingOnWallpaperSet = true;
								    	WallpaperManager.getInstance(this).setStream(bitmapIS);
							    		getActivityTitleForAnalytics();
							    	}
							    	catch(IOException ex2)
							    	{
							    		mWaitingOnWallpaperSet = false;
							    		Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
							    	}
							    }
							}
						    catch(NullPointerException npe)
						    {
						    	return;
						    }
					    }
			    	}
				}
			}
		}
	}

    private final class WallpaperReceiver extends BroadcastReceiver
    {
		@Override
		public void onReceive(final Context context, final Intent intent)
		{
			// ACTION_WALLPAPER_CHANGED fires for any wallpaper change, so the flag limits the
			// toast to sets started here.
			if(mWaitingOnWallpaperSet == true)
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				mWaitingOnWallpaperSet = false;
			}
		}
    }

    /**
     * instantiateItem returns the page already attached at index or creates it through getItem, so
     * this can build a page that was not on screen; indexes outside the adapter's range are
     * ignored.
     */
    private void updateFragment(int index, boolean captionState, boolean forceUpdate) {
		    	if (index >= 0 && index < pagerAdapter.getCount()) {
			    	PhotoViewerFragment pf = (PhotoViewerFragment) pagerAdapter.instantiateItem(this.viewPager, index);
			    	if (pf != null)
			    		pf.setCaptionVisible(captionState, forceUpdate);
		    	}
    }

/**
 * Streams the asset into outFile in 8 KB chunks and closes both streams in finally; IO errors are
 * rethrown so copyPhotoToPictures can delete the partial file and return null.
 */
private static void copyAssetToFile(final AssetFileDescriptor sourceFd, File outFile) throws IOException {
	InputStream is = null;
	OutputStream os = null;
	try {
		byte[] buffer = new byte[8192];
		is = new BufferedInputStream(sourceFd.createInputStream());
		os = new BufferedOutputStream(new FileOutputStream(outFile));

		int readBytes;
		while ((readBytes = is.read(buffer)) != -1) {
			os.write(buffer, 0, readBytes);
		}
	} catch (IOException e) {
		e.printStackTrace();
		throw e;
	} finally {
		try {
			if (is != null) {
				is.close();
			}
			if (os != null) {
				os.close();
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
			throw ioe;
		}
	}
}

}
