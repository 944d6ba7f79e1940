/*
 * Builds one page of the photo pager: newInstance packs the page's path, title, caption and
 * starting caption state into arguments, onCreateView shows the photo from ImageCache or starts
 * its decode, and setCaptionVisible changes the caption. The caption flag survives recreation
 * through onSaveInstanceState and reaches the view only between onCreateView and onDestroyView.
 */
package net.mivorio.dev713334.app773571;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of a photo screen: the photo, its title and its caption. A long press on the photo
 * opens the screen's context menu.
 */
public class PhotoViewerFragment extends Fragment {

    private static final String ARG_ASSET_PATH = "assetPath";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String STATE_CAPTION_VISIBLE = "captionVisible";

    private ImageCache imageCache;
    private boolean captionVisible;
    private TextView captionView;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
                                                  boolean captionVisible, ImageCache imageCache) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ASSET_PATH, assetPath);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(STATE_CAPTION_VISIBLE, captionVisible);
        fragment.setArguments(args);
        // Kept only in the field, so a page Android re-creates has none until onCreate takes the
        // shared instance.
        fragment.imageCache = imageCache;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state wins over the arguments; with neither holding the key the caption starts
        // shown.
        Bundle state = savedInstanceState != null ? savedInstanceState : getArguments();
        captionVisible = state.getBoolean(STATE_CAPTION_VISIBLE, true);
        if (imageCache == null) {
            // Android re-created this page, so it was not handed the cache.
            imageCache = ImageCache.getInstance(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_page, container, false);
        Bundle args = getArguments();
        String assetPath = args.getString(ARG_ASSET_PATH);

        ImageView photo = view.findViewById(R.id.photo);
        // The tag marks which photo this view waits for; ImageLoadTask sets the drawable only
        // while the tag still equals its path.
        photo.setTag(assetPath);
        BitmapDrawable drawable = imageCache.load(assetPath, new ImageLoadTask(photo, assetPath));
        if (drawable != null) {
            photo.setImageDrawable(drawable);
            // On a cache hit no task runs; clearing the tag keeps an earlier task for this view
            // from replacing the photo.
            photo.setTag(null);
        }
        registerForContextMenu(photo);

        ((TextView) view.findViewById(R.id.title)).setText(args.getString(ARG_TITLE));
        captionView = view.findViewById(R.id.caption);
        captionView.setText(args.getString(ARG_CAPTION));
        // Forced, because captionVisible already holds the value passed, so an unforced call would
        // return before the new view got its visibility.
        setCaptionVisible(captionVisible, true);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Later setCaptionVisible calls then only record the state, which the next onCreateView
        // applies.
        captionView = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_CAPTION_VISIBLE, captionVisible);
    }

    /**
     * Shows or hides the caption. Unforced, it changes nothing when the page already shows that
     * state.
     */
    public void setCaptionVisible(boolean show, boolean force) {
        if (show == captionVisible && !force) {
            return;
        }
        captionVisible = show;
        if (captionView != null) {
            captionView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
