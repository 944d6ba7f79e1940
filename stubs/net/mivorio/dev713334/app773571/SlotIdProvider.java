/*
 * Stand-in for the ad network's slot ids, which this program does not rebuild: every screen gets
 * slot 0.
 */
package net.mivorio.dev713334.app773571;

import android.content.Context;

public final class SlotIdProvider {

    private SlotIdProvider() {
    }

    public static int getSlotId(Context context) {
        return 0;
    }
}
