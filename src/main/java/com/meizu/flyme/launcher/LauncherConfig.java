package com.meizu.flyme.launcher;

public class LauncherConfig {
    /** Tell the user, in a toast, when a shortcut was removed on an app's request. */
    public static boolean showUninstallToast = true;
}
