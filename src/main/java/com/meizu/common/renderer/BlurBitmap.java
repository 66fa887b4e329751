package com.meizu.common.renderer;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BlurBitmap {

    static {
        System.loadLibrary("blur");
    }

    /**
     * Blur the target bitmap, creating it as a scaled copy of the source when it is null.
     */
    public static Bitmap returnBlurBitmap(Bitmap source, Bitmap target, int radius,
            float scale) {
        // When target is given it is blurred in place and returned, and scale is ignored;
        // otherwise a scaled copy is blurred, so source itself is never changed.
        Bitmap smaller = target != null ? target : small(source, scale);
        BlurBitmap.blur(smaller, radius);
        return smaller;
    }

    /**
     * Blur given bitmap in place; only ARGB_8888 bitmaps are handled.
     */
    private static void blur(Bitmap bitmap, int radius) {
        if (bitmap == null || bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            return;
        }
        // The radius is capped at the shorter side, e.g. 25 on a 20x40 bitmap becomes 20.
        nativeBlur(
                bitmap,
                Math.min(radius, Math.min(bitmap.getWidth(), bitmap.getHeight()))
        );
    }

    /**
     * Resize given bitmap and return an immutable ARGB_8888 copy.
     */
    private static Bitmap small(Bitmap bitmap, float scale) {
        final Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        bitmap = Bitmap.createBitmap(
                bitmap,
                0, 0, bitmap.getWidth(), bitmap.getHeight(),
                matrix,
                false
        );
        // The copy is always ARGB_8888, so blur() never skips it.
        return bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    private static native void nativeBlur(Object image, int radius);

}
