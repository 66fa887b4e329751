package com.meizu.flyme.launcher;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * One row of the favorites table: an app shortcut, a folder or a widget.
 */
public class ItemInfo {
    public long id = -1;
    /** 0 application, 1 shortcut, 2 folder, 4 widget. */
    public int itemType;
    /** -100 desktop, -101 hotseat, the id of the folder holding the item, or -1 for none. */
    public long container = -1;
    public long screen = -1;
    public int cellX = -1;
    public int cellY = -1;
    public int spanX = 1;
    public int spanY = 1;
    public CharSequence title;

    /**
     * Writes the fields that the favorites table stores for every kind of item.
     */
    public void onAddToDatabase(ContentValues values) {
        values.put("itemType", itemType);
        values.put("container", container);
        values.put("screen", screen);
        values.put("cellX", cellX);
        values.put("cellY", cellY);
        values.put("spanX", spanX);
        values.put("spanY", spanY);
        values.put("title", title != null ? title.toString() : null);
    }

    /**
     * The bitmap as PNG bytes, or null when it cannot be written.
     */
    public static byte[] flattenBitmap(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(bitmap.getWidth() * bitmap.getHeight() * 4);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            return out.toByteArray();
        } catch (IOException e) {
            Log.w("ItemInfo", "Could not write icon");
            return null;
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(id=" + id + " type=" + itemType + " container="
                + container + " screen=" + screen + " cell=" + cellX + "," + cellY + " title="
                + title + ")";
    }
}
