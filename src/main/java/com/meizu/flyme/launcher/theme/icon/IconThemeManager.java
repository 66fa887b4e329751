package com.meizu.flyme.launcher.theme.icon;

/**
 * The launcher's icon theme. Icon themes are not part of this build, so icons keep the default
 * size and add no height.
 */
public class IconThemeManager {
    public static int getIconExtraHeight() {
        return 0;
    }
}
