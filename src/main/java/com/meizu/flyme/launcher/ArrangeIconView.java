/*
 * TextView that, while the arrange feature flag is on, draws an arrange icon tinted by the blurred
 * background behind it instead of its normal text. It locates the enclosing DragLayer to learn
 * where it sits on screen. It then multiplies the matching part of the blurred background bitmap
 * over the icon, so the icon picks up the colours under the view.
 */
package com.meizu.flyme.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

import com.meizu.flyme.blur.BlurredBackground;

public class ArrangeIconView extends TextView{

    private Rect iconBounds;
    private Rect viewBounds;
    public ArrangeIconView(Context context) {
        super(context);
        initBounds();
    }

    public ArrangeIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBounds();
    }

    private void initBounds() {
        iconBounds = new Rect();
        viewBounds = new Rect();
    }

    @Override
    protected void onDraw(Canvas canvas){
        if (FeatureFlags.isArrangeEnabled()){
            Rect relativeDrawingBounds = new Rect();
            Rect relativeBounds = new Rect();
            // Assumes this view sits exactly five parents below a DragLayer; any other hierarchy
            // makes the cast, or a null parent along the chain, fail.
            DragLayer dl = (DragLayer) getParent().getParent().getParent().getParent().getParent();
            dl.getDescendantRect(this, relativeDrawingBounds);
            relativeBounds.set(0, 0, getWidth(), getHeight());
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            canvas.save();

            Bitmap icon = BitmapFactory.decodeResource(getResources(),
                    R.drawable.ic_arrange);
            canvas.drawBitmap(icon, 0, 0, paint);

            // Multiply the blurred background region under this view onto the icon
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
            // The second argument is the source rectangle BlurredBackground returns for this
            // view's DragLayer rect, and relativeBounds stretches that region over the whole view.
            canvas.drawBitmap(BlurredBackground.getBitmap(),
                   BlurredBackground.getBitmap(relativeDrawingBounds),
                    relativeBounds, paint);
            paint.setXfermode (null);

            canvas.restore();

        }else {
            super.onDraw(canvas);
        }

    }
}
