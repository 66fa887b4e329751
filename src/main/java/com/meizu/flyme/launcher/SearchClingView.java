/*
 * Draws a looping hint: one circle that slides up from four-sixths of the view height to
 * two-sixths, fading in at the start of each pass. initCling fixes the path from the inherited
 * view size and builds an endlessly restarting animator whose updates store progress and redraw.
 * onDraw turns progress into the circle's position and alpha. initCling must run before the
 * animator is started, because the path endpoints and the animator are set only there.
 */
package com.meizu.flyme.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.animation.PathInterpolator;

public class SearchClingView extends ClingView {
    float progress;
    float centerX;
    float startY;
    float endY;
    float upperFraction = 0.65f;
    float lowerFraction = 0.35f;

    public SearchClingView(Context context) {
        super(context);
    }

    public SearchClingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchClingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initCling() {
        super.initCling();
        // Endpoints come from viewWidth/viewHeight; for a 600px-tall view, startY is 400 and endY
        // is 200, so the circle rises 200px per pass.
        centerX = viewWidth / 2f;
        startY = viewHeight / 6f * 4;
        endY = viewHeight / 6f * 2;

        animator = ValueAnimator.ofFloat(0,1);
        animator.setStartDelay(300);
        animator.setDuration(1000);

        PathInterpolator pathInterpolator = new PathInterpolator(0.01f,0,0.23f,1f);
        animator.setInterpolator(pathInterpolator);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The path interpolator eases the value, so progress climbs fast at first and
                // slows toward 1.
                progress = (float)animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // An infinitely repeating animator reports onAnimationStart once, when it begins,
                // not on every repeat.
                onClingStarted();
            }
        });
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Linear interpolation between the endpoints: with the 400/200 example, progress 0.5 gives
        // centerY 300.
        float centerY = startY + (endY - startY) * progress;
        // Fade the circle in during the first quarter of the movement
        if (progress < 0.25f) {
            // Example: progress 0.1 gives a = 0.4, so the alpha is 102.
            float a = progress / 0.25f;
            paint.setAlpha((int)(a * 255));
        } else {
            paint.setAlpha(255);
        }
        canvas.drawCircle(centerX, centerY, radius, paint);
    }
}
