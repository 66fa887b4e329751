package com.meizu.flyme.launcher;

import android.content.Context;

/**
 * The process-wide state of the launcher, created with the application; it exists with or
 * without a running Launcher.
 */
public class LauncherContext {
    private static LauncherContext instance;

    private final Context context;

    private LauncherContext(Context context) {
        this.context = context.getApplicationContext();
    }

    static synchronized LauncherContext create(Context context) {
        if (instance == null) {
            instance = new LauncherContext(context);
        }
        return instance;
    }

    public static LauncherContext getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }
}
