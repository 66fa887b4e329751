/*
 * Paints a blurred bitmap from BlurHelper over the whole view, multiplied onto what is drawn
 * beneath it. The rects and paint are created on the first draw and reused afterward.
 */
package com.meizu.flyme.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.meizu.flyme.blur.BlurHelper;

public class UninstallBlurBg extends View {

    Rect srcRect, dstRect;
    Paint paint;

    public UninstallBlurBg(Context context) {
        super(context);

    }

    public UninstallBlurBg(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public UninstallBlurBg(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        setBlurBg(canvas);
    }

    private void setBlurBg(Canvas canvas){
        initDrawObjects();
        canvas.save();
        // MULTIPLY combines the blur with the destination. The mode is cleared after the draw, so
        // the reused paint starts plain next time.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        // The source region comes from BlurHelper given this view's rect, and the destination is
        // the whole view.
        canvas.drawBitmap(BlurHelper.getBlurBitmap(), BlurHelper.getSourceRect(srcRect), dstRect, paint);
        paint.setXfermode(null);
        canvas.restore();
    }

    private void initDrawObjects(){

        if (srcRect == null){
            // Sized once, from the width and height at the first draw.
            srcRect = new Rect(0,0,getWidth(), getHeight());
        }
        if (dstRect == null){
            dstRect = new Rect(0,0,getWidth(), getHeight());
        }
        if (paint == null){
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }
    }

}
