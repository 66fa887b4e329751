package com.meizu.flyme.debug;

import android.util.Log;

/**
 * Verbose launcher logging, on when the "Launcher" log tag is loggable at DEBUG
 * (adb shell setprop log.tag.Launcher DEBUG).
 */
public class DebugConfig {
    public static boolean enabled = Log.isLoggable("Launcher", Log.DEBUG);
}
