package net.mivorio.dev713334.app773571;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The photo screens' pager.
 */
public class PhotoViewPager extends ViewPager {

    /**
     * A page that a scroll is still on its way to; the photo screens clear it once a page is
     * selected.
     */
    Integer pendingScroll;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
