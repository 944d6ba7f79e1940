/*
 * Finds the launcher activities by querying the package manager with a MAIN and LAUNCHER intent
 * limited to this package, builds each with Robolectric and checks its grid's columns, cell width
 * and thumbnails against the decoded assets. The launchers must resolve in the listed order.
 * NATIVE graphics mode lets the real drawing code produce the pixels that the thumbnail check and
 * the screenshot read.
 */
package net.mivorio.dev713334.app773571;

import static net.mivorio.dev713334.app773571.Screens.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start: opens each launcher screen of the manifest as a device's launcher does, checks
 * its grid and writes a screenshot of it to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherTest {

    @Test
    public void launcherOpensEachGalleryOnAGridOfItsPhotos() throws Exception {
        setUpDevice();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        List<String> started = new ArrayList<>();
        for (ResolveInfo launcher : app().getPackageManager().queryIntentActivities(main, 0)) {
            Class<? extends Activity> screen = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
            // A copy of the launcher intent aimed at this one class, with NEW_TASK as a launcher
            // adds it.
            Intent intent = new Intent(main).setClassName(app(), screen.getName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // setup() takes the activity through create, start, post-create, resume and becoming
            // visible, so the grid is laid out.
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            idle();
            started.add(screen.getSimpleName());

            // The display is 320 x 470 px: a third of it is 106 px, 3.02 of them fit, so 4 columns of 80 px.
            RecyclerView grid = activity.findViewById(R.id.recycler);
            assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
            String[] photos = array(screen, "photo_index_files");
            // Every photo of the gallery must be a laid-out child, so all fit on the screen at
            // once.
            assertEquals(photos.length, grid.getChildCount());
            for (int i = 0; i < photos.length; i++) {
                ImageView thumbnail = grid.getChildAt(i).findViewById(R.id.thumbnail);
                assertEquals(80, thumbnail.getLayoutParams().width);
                Bitmap expected = BitmapFactory.decodeStream(app().getAssets().open(folder(screen) + photos[i]));
                Bitmap shown = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
                // Compares the pixel at (60, 80) of the decoded asset with the pixel at the same
                // coordinates of the shown bitmap.
                assertEquals(expected.getPixel(60, 80), shown.getPixel(60, 80));
            }
            screenshot(activity.getWindow().getDecorView(), screen.getSimpleName());
        }
        assertEquals(List.of("Gallery199344", "Gallery199347"), started);
    }

    private static void screenshot(View root, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
