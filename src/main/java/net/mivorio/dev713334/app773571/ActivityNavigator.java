/*
 * Starts another activity from a given one, through a static method of a class with no instances.
 */
package net.mivorio.dev713334.app773571;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens another screen of the app.
 */
public final class ActivityNavigator {

    private ActivityNavigator() {
    }

    public static void start(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
