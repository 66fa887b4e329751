/*
 * TextView that, when the wallpaper blend flag is on, draws a fixed smart-wallpaper icon
 * multiplied by the slice of wallpaper behind it instead of its text. With the flag off, it draws
 * like a plain TextView.
 */
package com.meizu.flyme.launcher;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

import com.meizu.flyme.wallpaper.WallpaperBitmapHelper;

public class WallpaperIconView extends TextView {
    private Rect tempRect;
    private Rect tempBounds;

    public WallpaperIconView(Context context) {
        super(context);
        init();
    }

    public WallpaperIconView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    private void init() {
        this.tempRect = new Rect();
        this.tempBounds = new Rect();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (FlymeFeatureFlags.isWallpaperBlendEnabled()) {
            // Blend the icon with the part of the wallpaper behind this view
            Rect rect = new Rect();
            Rect bounds = new Rect();
            ((DragLayer) getParent().getParent().getParent().getParent().getParent()).getLocationInDragLayer(this, rect);
            bounds.set(0, 0, getWidth(), getHeight());
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            canvas.save();
            // The icon is decoded from resources on every draw and drawn at its natural size at
            // the top-left.
            canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_smartwallpaper), 0.0f, 0.0f, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
            // The wallpaper source rect is derived from the view's DragLayer location and scaled
            // into the view's full bounds.
            canvas.drawBitmap(WallpaperBitmapHelper.getWallpaperBitmap(), WallpaperBitmapHelper.getWallpaperSourceRect(rect), bounds, paint);
            paint.setXfermode(null);
            canvas.restore();
            return;
        }
        super.onDraw(canvas);
    }
}
