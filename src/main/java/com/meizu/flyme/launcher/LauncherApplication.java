package com.meizu.flyme.launcher;

import android.app.Application;

/**
 * The launcher's application class: creates the process-wide LauncherContext and holds the
 * running launcher for code outside the activity.
 */
public class LauncherApplication extends Application {
    public static Launcher launcher;
    public static Launcher activeLauncher;
    /** The system's animator duration scale, read when the launcher resumes; 0 turns animations off. */
    public static float animationScale = 1f;
    /** The wallpaper is light, so text over it is dark. */
    public static boolean isLight;
    /** Set when the launcher is restarted because the theme changed. */
    public static boolean mLauncherUsedThemeFlag;

    @Override
    public void onCreate() {
        super.onCreate();
        launcher = null;
        activeLauncher = null;
        LauncherContext.create(this);
    }
}
