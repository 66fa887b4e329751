package com.meizu.flyme.launcher.color.manager;

import com.meizu.flyme.launcher.LauncherApplication;

/**
 * The colour of the launcher's text: dark over a light wallpaper, white over a dark one.
 */
public class ColorManager {
    public static final int DARK_TEXT = 0xFF202020;
    public static final int LIGHT_TEXT = 0xFFFFFFFF;

    public static int getTextViewColor() {
        return LauncherApplication.isLight ? DARK_TEXT : LIGHT_TEXT;
    }
}
