package com.meizu.flyme.launcher.theme.util;

import android.provider.Settings;

import com.meizu.flyme.launcher.LauncherContext;

/**
 * The theme the launcher is dressed in: the system setting "theme_name", "default" when unset.
 */
public class ThemeUtils {
    public static String getThemeName() {
        String name = Settings.System.getString(
                LauncherContext.getInstance().getContext().getContentResolver(), "theme_name");
        return name != null ? name : "default";
    }
}
