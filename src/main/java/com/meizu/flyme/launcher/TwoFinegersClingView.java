/*
 * Animates a two-finger pinch hint: two circles on a diagonal through the view center move inward
 * together. Each starts translateDistance plus centerDistance out along both axes and ends
 * centerDistance out. initCling computes the points, and playCling starts a run in which each move
 * pass is followed by a fade from opaque to invisible. remainingLoops counts down on each pass's
 * end, so the move plays twice before the finish listener is told. If the animator is paused, it
 * is started again instead of building both animators anew.
 */
package com.meizu.flyme.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.animation.PathInterpolator;

public class TwoFinegersClingView extends ClingView {
    float circleOneStartX;//第一根手指起始X坐标
    float circleOneStartY;//第一根手指起始Y坐标
    float circleOneEndX;//第一根手指终点X坐标
    float circleOneEndY;//第一根手指终点Y坐标
    float circleTwoStartX;//第二根手指起始X坐标
    float circleTwoStartY;//第二跟手指起始Y坐标
    float circleTwoEndX;//第二根手指终点X坐标
    float circleTwoEndY;//第二根手指终点Y坐标
    float centerDistance;//手指中心点与布局中点的间距
    float translateDistance;//手指在各自动画起始和终点的间距
    private float animFraction;
    /**
     * Length in ms of one inward move; fadeDuration is the fade-out after each move.
     */
    private long loopDuration = 928;
    private long fadeDuration = 240;
    /**
     * Number of restarts left. Starting from 1, the first end restarts the move and drops the
     * count to 0; the second end drops it to -1, so that fade reports completion and resets the
     * count to 1.
     */
    private int remainingLoops = 1;
    float alpha = 1.0f;
    public TwoFinegersClingView(Context context) {
        this(context, null);
    }

    public TwoFinegersClingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwoFinegersClingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initCling() {
        super.initCling();
        translateDistance = context.getResources().getDimension(R.dimen.cling_translate_distance);
        centerDistance = context.getResources().getDimension(R.dimen.cling_translate_center_distance);
        float centerX = viewWidth / 2f;
        float centerY = viewHeight / 2f;

        // Example: center (500, 800), centerDistance 50, translateDistance 100. Finger two goes
        // from (650, 650) to (550, 750), and finger one from (350, 950) to (450, 850).
        float x2 = translateDistance + centerX + centerDistance; //第二根手指的X起始点
        float y2 = centerY - (centerDistance + translateDistance);//第二根手指的Y起始点
        float x1 = centerX - translateDistance - centerDistance; //第一根手指的X起始点
        float y1 = centerDistance + translateDistance + centerY;//第一根手指的Y起始点
        float endX2 = centerDistance + centerX;//第二根手指的终点X坐标
        float endY2 = centerY - centerDistance;//第二根手指的终点Y坐标
        float endX = centerX - centerDistance;//第一根手指的终点X坐标
        float endY = centerDistance + centerY;//第一根手指的终点Y坐标
        circleOneStartX = x1;
        circleOneStartY = y1;
        circleOneEndX = endX;
        circleOneEndY = endY;
        circleTwoStartX = x2;
        circleTwoStartY = y2;
        circleTwoEndX = endX2;
        circleTwoEndY = endY2;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Both circles share animFraction. With the example above, 0.5 puts finger one at (400,
        // 900).
        float circleOneX = circleOneStartX + (circleOneEndX - circleOneStartX) * animFraction;
        float circleOneY = circleOneStartY + (circleOneEndY - circleOneStartY) * animFraction;
        float circleTwoX = circleTwoStartX + (circleTwoEndX - circleTwoStartX) * animFraction;
        float circleTwoY = circleTwoStartY + (circleTwoEndY - circleTwoStartY) * animFraction;
        canvas.drawCircle(circleOneX, circleOneY, radius, paint);
        canvas.drawCircle(circleTwoX, circleTwoY, radius, paint);
    }

    private void startLoop() {
        // start() on the paused animator plays it again from the beginning, with the listeners
        // built earlier.
        if (animator != null && animator.isPaused()) {
            setVisibility(VISIBLE);
            animator.start();
            return;
        }
        // Alpha runs from 255 to 0 over fadeDuration and is written straight into the shared
        // paint.
        final ValueAnimator fadeAnim = ValueAnimator.ofInt(255,0);
        fadeAnim.setDuration(fadeDuration);
        fadeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                paint.setAlpha((Integer) animation.getAnimatedValue());
                invalidate();
            }

        });
        fadeAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // After the fade, position returns to the start and alpha to full; the view stays
                // hidden until the next pass starts.
                animFraction = 0;
                setVisibility(INVISIBLE);
                paint.setAlpha(255);
                // True only after the final pass has pushed the count to -1.
                if (remainingLoops < 0) {
                    if(finishListener != null) {
                        finishListener.onClingFinished();
                    }
                    remainingLoops = 1;
                }
            }
        });

        animator = ValueAnimator.ofFloat(0, 1);
        animator.setStartDelay(400);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setDuration(loopDuration);
        PathInterpolator pathInterpolator = new PathInterpolator(0.01f, 0, 0.23f, 1f);
        animator.setInterpolator(pathInterpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animFraction = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (remainingLoops > 0) {
                    // Later passes wait 500ms instead of the first pass's 400ms.
                    animator.setStartDelay(500);
                    animator.start();
                }
                // Decremented on every end, including the last, which is how the fade's end
                // listener sees -1.
                remainingLoops--;
                fadeAnim.start();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // Runs for each pass, so onClingStarted is reported once per pass.
                onClingStarted();
                setVisibility(VISIBLE);
            }
        });
        animator.start();
    }

    @Override
    public void playCling() {
        startLoop();
    }
}
