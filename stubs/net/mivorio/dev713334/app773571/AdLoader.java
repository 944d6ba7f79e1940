/*
 * Stand-in for the ad network's loader, which this program does not rebuild: no ad shows, and the
 * ad container is hidden.
 */
package net.mivorio.dev713334.app773571;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import net.mivorio.dev713334.app773571.ads.AdPlacement;

public final class AdLoader {

    private AdLoader() {
    }

    public static void loadAd(Activity activity, LinearLayout container) {
        loadAd(activity, container, null);
    }

    public static void loadAd(Activity activity, LinearLayout container, AdPlacement placement) {
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }
}
