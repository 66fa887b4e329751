package com.meizu.flyme.launcher;

import android.app.Application;

/**
 * The launcher's application class: creates the process-wide LauncherContext and holds the
 * running launcher for code outside the activity.
 */
public class LauncherApplication extends Application {
    public static Launcher launcher;
    public static Launcher activeLauncher;

    @Override
    public void onCreate() {
        super.onCreate();
        LauncherContext.create(this);
    }
}
