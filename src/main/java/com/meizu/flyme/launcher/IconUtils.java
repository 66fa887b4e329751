/*
 * Draws a drawable into a new square ARGB bitmap, sized to the system app icon size, with the
 * drawable centred and scaled to fit while keeping its aspect ratio.
 */
package com.meizu.flyme.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class IconUtils {
    /**
     * The drawable drawn into a square bitmap of the launcher's icon size, centred and scaled to
     * fit with its proportions kept.
     */
    public static Bitmap createShortcutIcon(Drawable icon, Context context) {
        int size = context.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // A drawable with no intrinsic size reports a value of zero or less, so the square's side
        // is used instead, which keeps the scale positive and finite.
        int width = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : size;
        int height = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : size;
        // Taking the smaller ratio makes the longer side fit. With size 96 and a 192x96 icon,
        // scale is 0.5, giving 96x48 drawn at left 0, top 24.
        float scale = Math.min((float) size / width, (float) size / height);
        int scaledWidth = Math.round(width * scale);
        int scaledHeight = Math.round(height * scale);
        int left = (size - scaledWidth) / 2;
        int top = (size - scaledHeight) / 2;
        icon.setBounds(left, top, left + scaledWidth, top + scaledHeight);
        icon.draw(new Canvas(bitmap));
        return bitmap;
    }
}
