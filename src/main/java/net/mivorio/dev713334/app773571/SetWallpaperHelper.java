package net.mivorio.dev713334.app773571;

import android.app.Activity;
import android.content.Intent;

/**
 * How a photo becomes the wallpaper when no app takes the "set as" chooser.
 */
public final class SetWallpaperHelper {

    private SetWallpaperHelper() {
    }

    /**
     * Whether the "set as" chooser is used before API 9; from API 9 the screens use it anyway.
     */
    public static boolean useChooser() {
        return false;
    }

    /**
     * True when an activity handles ACTION_SET_WALLPAPER, the system's wallpaper picker.
     */
    public static boolean isFallbackAvailable() {
        MivorioApplication app = MivorioApplication.getInstance();
        return new Intent(Intent.ACTION_SET_WALLPAPER).resolveActivity(app.getPackageManager()) != null;
    }

    /**
     * Opens the system's wallpaper picker.
     */
    public static void showFallback(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
