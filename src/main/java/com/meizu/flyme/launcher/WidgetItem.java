/*
 * A desktop widget item with item type 4, which saves its provider as a flattened component string
 * next to the base item columns.
 */
package com.meizu.flyme.launcher;

import android.content.ComponentName;
import android.content.ContentValues;

/**
 * A widget on the desktop.
 */
public class WidgetItem extends ItemInfo {
    public ComponentName providerName;
    public int appWidgetId = -1;

    public WidgetItem() {
        itemType = 4;
    }

    @Override
    public void onAddToDatabase(ContentValues values) {
        super.onAddToDatabase(values);
        // A missing provider is stored as null, not as an empty string.
        values.put("appWidgetProvider", providerName != null ? providerName.flattenToString() : null);
    }
}
