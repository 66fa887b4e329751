package com.meizu.flyme.blur;

import android.graphics.Bitmap;

import com.meizu.common.renderer.BlurBitmap;

/**
 * Blurs a bitmap through BlurBitmap's native blur, leaving the source as it is.
 */
public class BlurUtils {
    public static class BlurException extends Exception {
        public BlurException(String message) {
            super(message);
        }
    }

    /**
     * A blurred copy of the bitmap, at its size.
     */
    public static Bitmap blur(Bitmap bitmap, int radius) throws BlurException {
        if (bitmap == null || bitmap.isRecycled()) {
            throw new BlurException("no bitmap to blur");
        }
        Bitmap target = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (target == null) {
            throw new BlurException("cannot copy the bitmap");
        }
        return BlurBitmap.returnBlurBitmap(bitmap, target, radius, 1f);
    }
}
