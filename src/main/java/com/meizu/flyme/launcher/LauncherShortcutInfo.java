package com.meizu.flyme.launcher;

import android.content.ContentValues;
import android.content.Intent;

/**
 * An app or shortcut icon: what it starts.
 */
public class LauncherShortcutInfo extends ItemInfo {
    public Intent intent;
    /** 0 for an app's own shortcut, else the id of the clone it belongs to. */
    public int cloneId;

    @Override
    public void onAddToDatabase(ContentValues values) {
        super.onAddToDatabase(values);
        values.put("intent", intent != null ? intent.toUri(0) : null);
    }
}
