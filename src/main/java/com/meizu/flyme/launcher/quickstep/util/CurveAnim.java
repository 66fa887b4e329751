/*
 * Animates a RectF from a start rect to a target rect, driven by a linear ValueAnimator from 0 to
 * 1 whose fraction is reshaped by a chosen interpolator on each frame. Each frame the rect is
 * interpolated between the two rects and its height is set from a blended aspect ratio. Unless it
 * is heading to the default position, the rect is then moved onto a cubic Bezier path built from
 * the start velocity, and a fast enough start velocity adds a shrink-then-grow scale. start must
 * run before end or cancel have any effect; it chooses overshoot, builds the control points and
 * sets the duration. Extra FloatProps advance by elapsed time on every frame and are read back by
 * id.
 */
package com.meizu.flyme.launcher.quickstep.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.animation.Interpolator;

import com.android.launcher3.DeviceProfile;
import com.android.launcher3.Utilities;
import com.android.launcher3.anim.Interpolators;
import com.android.launcher3.touch.PagedOrientationHandler;
import com.android.quickstep.util.RectFSpringAnim;
import com.meizu.flyme.launcher.anim.CustomSpringInterpolator;
import com.meizu.flyme.launcher.anim.FlymeInterpolators;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 抽象一个带曲线的动画，包含了对传入参数的处理，判断动画类型，实现Curve动画等
 * 支持附加的浮点属性动画
 */

public class CurveAnim extends RectFSpringAnim {
    /**
     * velocity单位为px/ms
     */
    private static final float VELOCITY_STIFFNESS_THRESHOLD = 14f;
    /**
     * Together with the maximum, this sets the speed band of 14 to 19 px/ms that start maps onto
     * overshoot durations.
     */
    private static final float MIN_OVER_SHOOT_VELOCITY = VELOCITY_STIFFNESS_THRESHOLD;
    private static final float MAX_OVER_SHOOT_VELOCITY = MIN_OVER_SHOOT_VELOCITY + 5f;
    private static final long MIN_OVER_SHOOT_DURATION = 775;
    /**
     * This is the upper bound of the overshoot duration, in ms.
     */
    private static final long MAN_OVER_SHOOT_DURATION = 900;
    private static final long FLING_UP_DURATION = 775;
    private static final long FLING_UP_TO_DEFAULT_POSITION_DURATION = 380;

    private final RectFEvaluator mRectFEvaluator = new RectFEvaluator();
    private boolean mAnimsStarted;
    private ValueAnimator mAnim;
    /**
     * Scratch point returned by evaluate, which overwrites it on every call.
     */
    private PointF mTmp = new PointF();
    private final ArrayList<FloatProp> mAllProperties = new ArrayList<>();
    /**
     * Holds the same FloatProp objects as mAllProperties, keyed by caller id; a repeated id
     * replaces the map entry, but both props stay in the list and keep animating.
     */
    private HashMap<Integer,FloatProp> mHashProperty = new HashMap<>();

    private PointF[] mPoints;      //贝塞尔曲线经过和控制的点
    /**
     * Kept so that onTargetPositionChanged can rebuild the curve with the original velocity.
     */
    private PointF mStartedVelocityPxPerMs;
    private Point mDisplaySize;
    private boolean mOvershootingEnabled;
    /**
     * The smallest scale the overshoot reaches, at fraction mMinimalScaleFraction.
     */
    private float mMinOverShootingScale;
    private float mMinimalScaleFraction;
    private TimeInterpolator mInterpolator;
    private boolean mGoToDefaultPosition = false;

    /**
     * which use default configuration
     */
    public CurveAnim(Context context, RectF startRect, RectF endRect,
            boolean goToDefaultPosition, PagedOrientationHandler poh, DeviceProfile dp) {
        super(new DefaultSpringConfig(context, dp, startRect, endRect));
        this.mGoToDefaultPosition = goToDefaultPosition;
        // Display bounds used to clamp the Bezier control points.
        mDisplaySize = new Point(poh.getLogicWidth(dp), poh.getLogicHeight(dp));
    }

    @Override
    public void start(Context context, DeviceProfile deviceProfile, PointF velocity) {
        // Speed magnitude, e.g. a velocity of (3, 4) gives 5 px/ms.
        float velocityPxPerMs = (float) Math.sqrt(Math.pow(velocity.x, 2) + Math.pow(velocity.y, 2));
        // Overshoot is considered only when not returning to the default position.
        getMinimalScaleFraction(velocityPxPerMs, !mGoToDefaultPosition);
        mStartedVelocityPxPerMs = velocity;

        createControlPoints(getStartRect(), getTargetRect(), mStartedVelocityPxPerMs);
        mAnim = ValueAnimator.ofFloat(0, 1);
        // Rect geometry uses this interpolator, while the animator itself stays linear so
        // FloatProps can be driven by real elapsed time.
        mInterpolator = mGoToDefaultPosition
                ? FlymeInterpolators.MZ_COMMOM_INTERPOLATOR_3
                : new CustomSpringInterpolator(mOvershootingEnabled ? 1.8f : 1.7f);
        mAnim.setInterpolator(Interpolators.LINEAR);
        mAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                onAnimationStartInternal(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                onAnimationEndInternal();
            }
        });
        mAnim.addUpdateListener(animator -> {
            float per = animator.getAnimatedFraction();
            float curTime = animator.getDuration() * per;

            // For example, a prop with delay 100 and duration 200 is at percent 0.5 when curTime
            // is 200, and holds its end value from curTime 300 on.
            for (int i = mAllProperties.size() - 1; i >= 0; i--) {
                FloatProp prop = mAllProperties.get(i);
                float timePassed = Math.max(0, curTime - prop.mDelay);
                float percent = Math.min((float) 1.0, timePassed / prop.mDuration);
                prop.value = prop.mStart * (1.0f - prop.mInterpolator.getInterpolation(percent)) + prop.mEnd * prop.mInterpolator.getInterpolation(percent);
            }
            onUpdate(per);
        });

        // For example, 16.5 px/ms maps to 775 + 0.5 × 125 = 837 ms; speeds below 14 clamp to 775
        // and speeds above 19 clamp to 900.
        long duration = (long) Utilities.mapToRange(velocityPxPerMs, MIN_OVER_SHOOT_VELOCITY,
                MAX_OVER_SHOOT_VELOCITY, MIN_OVER_SHOOT_DURATION, MAN_OVER_SHOOT_DURATION, Interpolators.LINEAR);
        duration = Utilities.boundToRange(duration, MIN_OVER_SHOOT_DURATION, MAN_OVER_SHOOT_DURATION);
        // Without overshoot the duration is a fixed 775 ms; returning to the default position
        // always takes 380 ms.
        long animDuration = mGoToDefaultPosition ? FLING_UP_TO_DEFAULT_POSITION_DURATION :
                (mOvershootingEnabled ? duration : FLING_UP_DURATION);
        mAnim.setDuration(animDuration);
        mAnim.start();
        mAnimsStarted = true;
    }

    @Override
    public void end() {
        // Only end the animation if it was started.
        if (mAnimsStarted) {
            // ValueAnimator.end jumps to the final frame, so listeners get one last update and
            // then onAnimationEndInternal, which clears mAnimsStarted.
            mAnim.end();
        }
    }

    private void getMinimalScaleFraction(float velocity, boolean isFlyToTop) {
        // Also sets mMinOverShootingScale as a side effect of isOverShootingEnabled.
        mOvershootingEnabled = isFlyToTop && isOverShootingEnabled(velocity);
        if (mOvershootingEnabled) {
            mMinimalScaleFraction = 0.6f;
        } else {
            mMinimalScaleFraction = 0f;
        }
    }

    /**
     * 缩放幅度随着初始速度逐渐变大
     * 初始速度不超过阈值时，缩放为1，不启用overshoot
     * 速度越大，最小缩放越小，最小为0.3
     */
    private boolean isOverShootingEnabled(float velocity) {
        float minScaleToStartOvershoot = 1.0f;
        //the less velocity is, the less factor is
        float factor =  Math.min(Math.max((velocity - VELOCITY_STIFFNESS_THRESHOLD) / 9f, 0f), 1f);
        mMinOverShootingScale = factor * -0.7f + minScaleToStartOvershoot;
        return Float.compare(mMinOverShootingScale, 1.0f) != 0;
    }

    private void createControlPoints(RectF from, RectF to, PointF velocity) {
        ArrayList<PointF> pointArray = new ArrayList<PointF>();

        PointF from1 = new PointF(from.centerX(), from.centerY());
        pointArray.add(from1);

        // Velocity scaled by 14, with the vertical part halved; the second control point sits
        // twice this far from the start center.
        PointF vPx = new PointF(VELOCITY_STIFFNESS_THRESHOLD * velocity.x,
                VELOCITY_STIFFNESS_THRESHOLD * velocity.y * 0.5f);
        PointF from2 = new PointF(from.centerX() + vPx.x * 2, from.centerY() + vPx.y * 2);
        from2 = adjustControlPoint(from2);
        pointArray.add(from2);

        // The third control point lies a quarter of the way from the second point to the target
        // center, pushed further along the velocity by 1.5 × vPx, which is rounded.
        PointF to1 = new PointF(from2.x / 4 + to.centerX() * 3 / 4 + Math.round(vPx.x * 1.5f),
                from2.y / 4 + to.centerY() *3 / 4 + Math.round(vPx.y * 1.5f));
        to1 = adjustControlPoint(to1);
        pointArray.add(to1);

        PointF to2 = new PointF(to.centerX(), to.centerY());
        pointArray.add(to2);

        mPoints = pointArray.toArray(new PointF[0]);
    }

    /**
     * adjust controlPoint into rect defined by DisplaySize
     */
    private PointF adjustControlPoint(PointF point) {
        // Clamps each coordinate to the range from 0 to the display's logical width or height.
        point.x = Math.max(0f, Math.min(mDisplaySize.x, point.x));
        point.y = Math.max(0f, Math.min(mDisplaySize.y, point.y));
        return point;
    }

    private void onUpdate(float percent) {
        // FloatProps have already been updated by the caller, so only the rect work is skipped
        // here.
        if (getOnUpdateListeners().isEmpty()) {
            return;
        }
        float per = mInterpolator.getInterpolation(percent);
        // First update current rect
        RectF currentRect = getCurrentRect();
        currentRect.set(mRectFEvaluator.evaluate(per, getStartRect(), getTargetRect()));
        // The order matters: height is fixed from the blended aspect ratio before the Bezier move
        // and the scale, because both of those keep the rect's size or center.
        adjustBounds(per, getStartRect(), getCurrentRect(), getTargetRect());
        if (!mGoToDefaultPosition) {
            applyBezierCurve(per, currentRect);
        }
        applyOverShootingScale(per, currentRect);
        notifyListener(percent);
    }

    private void adjustBounds(float per, RectF left, RectF center, RectF right) {
        // A zero width would divide by zero in the ratio below.
        if ((left.width() == 0) || (right.width() == 0)) {
            return;
        }

        // These are height/width ratios. For example, a start ratio of 1 and a target ratio of 2
        // with factor 1 gives 1.25 at per 0.25; with overshoot the factor is 0.6, so the target
        // ratio is reached at per 0.6 and then held.
        float leftDiff = left.height() / left.width();
        float rightDiff = right.height() / right.width();

        float factor = mOvershootingEnabled ? mMinimalScaleFraction : 1;
        if (per < factor) {
            rightDiff = leftDiff + ((rightDiff - leftDiff) * (per / factor));
        }

        // The new height is truncated to an int, and the top edge stays fixed.
        center.bottom = center.top + (int) (rightDiff * center.width());
    }

    private void applyBezierCurve(float per, RectF currentRect) {
        // Moves the rect so its center lands on the curve point, keeping its size.
        PointF offSet = evaluate(per);
        float tempX = offSet.x - currentRect.centerX();
        float tempY = offSet.y - currentRect.centerY();
        currentRect.offset(tempX, tempY);
    }

    private void applyOverShootingScale(float per, RectF currentRect) {
        if (!mOvershootingEnabled) {
            return ;
        }

        float scale = 1f;
        // With a minimum scale of 0.65 and a fraction of 0.6, the first phase shrinks from 1
        // toward 0.65 over per 0 to 0.6; the second phase grows back to 1 at per 1.
        if (per <= mMinimalScaleFraction) {
            per /= mMinimalScaleFraction;
            scale = mMinOverShootingScale - 1f;
            scale *= FlymeInterpolators.PATH_0_0_4_1.getInterpolation(per);
            scale += 1f;
        } else {
            per -= mMinimalScaleFraction;
            per /= (1 - mMinimalScaleFraction);
            scale = (1 - mMinOverShootingScale) * Interpolators.ACCEL_1_5.getInterpolation(per);
            scale = mMinOverShootingScale + scale;
        }

        Utilities.scaleRectFAboutCenter(currentRect, scale);
    }

    private void onAnimationStartInternal(Animator animation) {
        for (Animator.AnimatorListener listener : getAnimatorListeners()) {
            // Listeners receive a null Animator, not this animation's animator.
            listener.onAnimationStart(null);
        }
    }

    private void onAnimationEndInternal() {
        mAnimsStarted = false;
        for (Animator.AnimatorListener listener : getAnimatorListeners()) {
            listener.onAnimationEnd(null);
        }
    }

    /**
     * Notifies the update listeners with the current rect.
     *
     * @param progress float with the values to notify
     */
    public final void notifyListener(float progress) {
        if (getOnUpdateListeners().isEmpty()) {
            return;
        }

        for (OnUpdateListener listener : getOnUpdateListeners()) {
            listener.onUpdate(getCurrentRect(), progress);
        }
    }

    @Override
    public void onTargetPositionChanged() {
        // Does nothing until start has stored the velocity.
        if (getStartRect() != null && getTargetRect() != null && mStartedVelocityPxPerMs != null) {
            createControlPoints(getStartRect(), getTargetRect(), mStartedVelocityPxPerMs);
        }
    }

    @Override
    public void cancel() {
        if (mAnimsStarted) {
            // onCancel fires only for a running animation, and end then still delivers the final
            // frame and the end callbacks.
            for (OnUpdateListener updateListener : getOnUpdateListeners()) {
                updateListener.onCancel();
            }
        }
        end();
    }

    public void addProperty(int func, FloatProp prop) {
        mAllProperties.add(prop);
        mHashProperty.put(func, prop);
    }

    public float getFloatPropValue(int func) {
        FloatProp prop = mHashProperty.get(func);
        // An id that was never added makes prop null, so this throws a NullPointerException.
        return prop.value;
    }

    private PointF evaluate(float t) {
        PointF currentPos = mTmp;
        // Evaluates the curve in Bernstein form; with 4 points n is 3, giving a cubic with weights
        // 1, 3, 3, 1.
        int n = mPoints.length - 1;
        float x = (float) 0.0;
        for(int i = 0; i <= n; i++) {
            x += Math.pow(t, i) * Math.pow((1.0 - t), n - i) * mPoints[i].x * pascal(n, i);
        }
        float y = 0.0f;
        for(int i = 0; i <= n; i++) {
            y += Math.pow(t, i) * Math.pow((1.0 - t), n - i) * mPoints[i].y * pascal(n, i);
        }
        currentPos.set(x, y);
        return currentPos;
    }

    /**
     * Returns the binomial coefficient by recursion, e.g. pascal(3, 1) = 3.
     */
    private int pascal(int m, int n) {
        if (n == 0 || n == m) {
            return 1;
        }

        return pascal(m - 1, n - 1) + pascal(m - 1, n);
    }

    /**
     * value begins at start and is rewritten on each frame by the update listener; delay and
     * duration are in ms, on the same clock as the animator's elapsed time.
     */
    public static final class FloatProp {
        private final float mStart;
        public float value;
        private final float mEnd;
        private final float mDelay;
        private final float mDuration;
        private final Interpolator mInterpolator;

        public FloatProp(float start ,
                         float end,
                         float delay, float duration,
                         Interpolator interpolator) {
            this.mStart = start;
            this.value = start;
            this.mEnd = end;
            this.mDelay = delay;
            this.mDuration = duration;
            this.mInterpolator = interpolator;
        }
    }
}
