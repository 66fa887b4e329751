/*
 * Animates a drag shadow surface toward a target point while scaling it, then fades it out and
 * removes it. setAnimXY and setScaleXY should be called before start, which drives PROGRESS from
 * its current value to 1. Each step builds a scale-then-translate matrix and applies it through
 * one shared transaction. After the move, a short fade runs; the surface is then removed, the
 * transaction closed and the reference cleared, so the animator works once.
 */
package com.meizu.flyme.assistant.widgetdrag;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.util.FloatProperty;
import android.view.SurfaceControl;
import android.view.animation.AccelerateInterpolator;

import com.meizu.flyme.assistant.utils.reflect.ReflectUtils;

public class DragSurfaceAnimator {

    /**
     * Lets ObjectAnimator read mProgress as the start value and push each frame through
     * setProgress.
     */
    public static final FloatProperty<DragSurfaceAnimator> PROGRESS = new FloatProperty<DragSurfaceAnimator>("progress") {
        @Override
        public void setValue(DragSurfaceAnimator object, float value) {
            object.setProgress(value);
        }

        @Override
        public Float get(DragSurfaceAnimator object) {
            return object.mProgress;
        }
    };

    private float mProgress = 0f;

    private final SurfaceControl.Transaction mTransaction = new SurfaceControl.Transaction();

    private final float[] mStartPos = new float[2];
    private final float[] mFinalPos = new float[2];
    private final float[] mScaleXY = new float[2];
    /**
     * Scratch array for nine matrix values, passed along with each frame's matrix.
     */
    final float[] mTmpValues = new float[9];
    private SurfaceControl mSurfaceControl;

    public DragSurfaceAnimator(SurfaceControl surfaceControl) {
        mSurfaceControl = surfaceControl;
    }

    public void setAnimXY(float startX, float startY, float finalX, float finalY) {
        mStartPos[0] = startX;
        mStartPos[1] = startY;
        mFinalPos[0] = finalX;
        mFinalPos[1] = finalY;
    }

    public void setScaleXY(float scaleX, float scaleY) {
        mScaleXY[0] = scaleX;
        mScaleXY[1] = scaleY;
    }

    /**
     * Interpolates linearly from full size at the start point to the set scale at the final point;
     * for example, scale 0.5 at progress 0.5 gives 1 - 0.5 * 0.5 = 0.75, and x from 100 toward 300
     * at progress 0.25 gives 100 - (-200) * 0.25 = 150.
     */
    private void setProgress(float progress) {
        mProgress = progress;
        if (mSurfaceControl != null && mSurfaceControl.isValid()) {
            Matrix matrix = new Matrix();
            // A zero scale factor means no scale was set, so only translation is applied.
            if (mScaleXY[0] != 0 && mScaleXY[1] != 0) {
                float scaleX = 1f - ((1f - (mScaleXY[0])) * progress);
                float scaleY = 1f - ((1f - (mScaleXY[1])) * progress);
                matrix.postScale(scaleX, scaleY);
            }
            float tx = mStartPos[0] - (mStartPos[0] - mFinalPos[0]) * progress;
            float ty = mStartPos[1] - (mStartPos[1] - mFinalPos[1]) * progress;
            matrix.postTranslate(tx, ty);
            if (!matrix.isIdentity()) {
                ReflectUtils.setSurfaceControlMatrix(mTransaction, mSurfaceControl, matrix, mTmpValues);

            }
            mTransaction.apply();
        }
    }

    public void start(long duration, Runnable endRunnable) {
        ObjectAnimator objectAnimator;
        objectAnimator = ObjectAnimator.ofFloat(this, PROGRESS, 1f);
        objectAnimator.setDuration(duration);
        objectAnimator.setInterpolator(new AccelerateInterpolator());
        objectAnimator.addListener(DragSurfaceAnimator.forEndCallback(endRunnable));
        // Listeners run in the order added, so the caller's runnable runs before the fade, which
        // waits 30 ms and lasts 50 ms.
        objectAnimator.addListener(forEndCallback(() -> {
            animHideSurface(50L, 30L);
        }));
        objectAnimator.start();
    }

    public void animHideSurface(long duration, long startDelay, Runnable endRunnable) {
        if (mSurfaceControl != null && mSurfaceControl.isValid()) {
            ValueAnimator va = ValueAnimator.ofFloat(1f, 0f);
            va.setDuration(duration).setStartDelay(startDelay);
            va.setInterpolator(new AccelerateInterpolator());
            va.addUpdateListener(animation -> {
                float value = (float) animation.getAnimatedValue();
                mTransaction.setAlpha(mSurfaceControl, value);
                mTransaction.apply();
            });
            if (endRunnable != null) {
                va.addListener(forEndCallback(endRunnable));
            }
            // Added after the optional runnable, so the surface is removed only after that
            // runnable has run.
            va.addListener(forEndCallback(this::cleanUpSurface));
            va.start();
        }
    }

    public void animHideSurface(long duration, long startDelay) {
        animHideSurface(duration, startDelay, null);
    }

    /**
     * Because the reference is cleared, a second call does nothing.
     */
    private void cleanUpSurface() {
        if (mSurfaceControl != null && mSurfaceControl.isValid()) {
            ReflectUtils.removeSurfaceControl(mTransaction, mSurfaceControl);
            mTransaction.apply();
            mTransaction.close();
            mSurfaceControl = null;
        }
    }

    public static Animator.AnimatorListener forEndCallback(Runnable callback) {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                callback.run();
            }
        };
    }
}
