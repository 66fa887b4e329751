package com.meizu.flyme.launcher;

import android.content.ContentValues;
import android.content.Intent;

/**
 * An app or shortcut icon: what it starts.
 */
public class LauncherShortcutInfo extends ItemInfo {
    public Intent intent;

    @Override
    public void onAddToDatabase(ContentValues values) {
        super.onAddToDatabase(values);
        values.put("intent", intent != null ? intent.toUri(0) : null);
    }
}
