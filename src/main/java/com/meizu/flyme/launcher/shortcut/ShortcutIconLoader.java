/*
 * Keeps one loader per application context and resolves a pinned shortcut's icon. The icon carried
 * in the ShortcutInfo is used first, and LauncherApps is asked at the given density only when
 * there is none.
 */
package com.meizu.flyme.launcher.shortcut;

import android.content.Context;
import android.content.pm.LauncherApps;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;

/**
 * Loads the icons of pinned shortcuts.
 */
public class ShortcutIconLoader {
    private static ShortcutIconLoader instance;

    private final Context context;

    private ShortcutIconLoader(Context context) {
        this.context = context;
    }

    public static synchronized ShortcutIconLoader getInstance(Context context) {
        // A call with a different application context replaces the instance, so the loader holds
        // the current application context rather than the caller's own context.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new ShortcutIconLoader(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The icon the request carries, else the one LauncherApps has for the shortcut; null when
     * there is none.
     */
    public Drawable loadIcon(ShortcutInfoWrapper shortcut, int densityDpi) {
        Icon icon = shortcut.shortcutInfo.getIcon();
        if (icon != null) {
            return icon.loadDrawable(context);
        }
        // Any RuntimeException from the service lookup or the icon call gives null instead of
        // propagating.
        try {
            return context.getSystemService(LauncherApps.class)
                    .getShortcutIconDrawable(shortcut.shortcutInfo, densityDpi);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
