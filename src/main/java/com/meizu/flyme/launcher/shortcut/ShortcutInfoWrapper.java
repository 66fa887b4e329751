package com.meizu.flyme.launcher.shortcut;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.net.Uri;

/**
 * What the launcher keeps of a pinned shortcut.
 */
public class ShortcutInfoWrapper {
    final ShortcutInfo shortcutInfo;

    public ShortcutInfoWrapper(ShortcutInfo shortcutInfo) {
        this.shortcutInfo = shortcutInfo;
    }

    /**
     * The intent that starts the shortcut through LauncherApps: its app's activity, with the
     * shortcut's id in the shortcut_id extra and in its data, so that two shortcuts are two intents.
     */
    public Intent createIntent() {
        ComponentName activity = shortcutInfo.getActivity();
        return new Intent(Intent.ACTION_MAIN)
                .addCategory("com.android.launcher3.DEEP_SHORTCUT")
                .setPackage(shortcutInfo.getPackage())
                .setComponent(activity)
                .setData(Uri.fromParts("shortcut", shortcutInfo.getId(), null))
                .putExtra("shortcut_id", shortcutInfo.getId());
    }

    public CharSequence longLabel() {
        return shortcutInfo.getLongLabel();
    }

    public CharSequence shortLabel() {
        return shortcutInfo.getShortLabel();
    }
}
