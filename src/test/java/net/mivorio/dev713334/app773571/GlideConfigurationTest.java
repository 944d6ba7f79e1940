package net.mivorio.dev713334.app773571;

import static net.mivorio.dev713334.app773571.Screens.*;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GlideConfigurationTest {

    @Test
    public void glideDecodesTheAppsPhotosAtArgb8888() throws Exception {
        // A one-slot array lets the callback hand the bitmap out.
        Bitmap[] loaded = new Bitmap[1];
        Glide.with(app()).load(Uri.parse("file:///android_asset/Gallery199344/gallery_773571_713334_199344/photo01.jpg"))
                .asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                        loaded[0] = bitmap;
                    }
                });
        // The load is asynchronous, so this polls at most 1000 times, with idle() and a 10 ms
        // sleep each, about 10 s; if nothing arrives, loaded[0] stays null and the assertion
        // fails.
        for (int i = 0; i < 1000 && loaded[0] == null; i++) {
            idle();
            Thread.sleep(10);
        }
        assertEquals(Bitmap.Config.ARGB_8888, loaded[0].getConfig());
    }
}
