package net.mivorio.dev713334.app773571;

import android.app.Application;

/**
 * The app's Application. getInstance() gives the running one, for code that has no context of
 * its own.
 */
public class MivorioApplication extends Application {

    private static MivorioApplication instance;

    public static MivorioApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
