/*
 * Horizontal row of page dots with a highlighted marker that slides between pages as a stretching
 * capsule. setMarkersCount centres the row on the device width, and setActiveMarker runs a 0-to-1
 * animator whose ticks feed calculateMoveSpace. onDraw reads the offsets that calculateMoveSpace
 * leaves. An assistant page can sit in the first slot (the last in RTL), where it is drawn as two
 * short bars; it can also be left out of the dots or added as an extra overlay slot. Colours come
 * from a main-colour callback registered at construction, and the dp-based sizes are recomputed
 * when the UI is reapplied.
 */
package com.meizu.flyme.launcher.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.android.launcher3.Utilities;
import com.android.launcher3.pageindicators.PageIndicator;
import com.android.launcher3.views.ActivityContext;
import com.meizu.flyme.launcher.component.Dependency;
import com.meizu.flyme.launcher.controller.MzMainColorController;
import com.meizu.flyme.launcher.utils.MzCommonUtils;

public class MzPageIndicatorView extends View implements PageIndicator,
        FlymeReconfigurableView {
    private int mIndicatorHeight;
    private int mCircleRadius;
    private int mAssistantPointHeight;
    private int mAssistantPointRadius;
    private int mAssistantPointWidth;
    private int mCircleSpace;
    private boolean mIsRtl;
    private boolean mHasAssistantPoint = true;
    private boolean mIgnoreAssistantPageInEditMode;
    private boolean mAnimEnabled = true;
    private boolean mHasAssistantPage;
    private boolean mUseRoundAssistantIcon = false;
    /**
     * Animation progress from 0 to 1; calculateMoveSpace splits it into a stretch half and a
     * shrink half.
     */
    private float mMoveSchedule;
    private int mNumMarkers;
    private int mNowPage;
    private int mOldPage;
    /**
     * One-shot page cached by setIgnoreAssistantPageInEditMode; setActiveMarker skips its
     * assistant adjustment when handed this value, then clears it to -2.
     */
    private int mNewPageIgnoreAssistant = -1;
    private float mSpaceX;
    /**
     * mFixedX is the x centre of the dot the marker leaves and mFinishX the centre it moves to.
     */
    private int mFixedX;
    private int mFinishX;
    /**
     * Left edge of the first slot, chosen so the whole row is centred on the device width.
     */
    private int mStartDrawX;
    private int mPointFromPointSpace;
    /**
     * Offsets from mFixedX of the capsule's leading and trailing ends.
     */
    private float mFirstPointMoveSpace;
    private float mSecondPointMoveSpace;
    private ValueAnimator mMoveAnimator;
    private ActivityContext mActivityContext;
    private int mOneDpSize;
    private Paint mStaticCirclePaint;
    private Paint mMoveShapePaint;

    private boolean mOverlayAssistant = false;

    public MzPageIndicatorView(Context context) {
        super(context);
        initialize(context);
    }

    public MzPageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    private void initialize(Context context) {
        mActivityContext = (ActivityContext) ActivityContext.lookupContext(context);
        mIsRtl = Utilities.isRtl(context.getResources());
        // Both pages start at -1, so the first setActiveMarker call, even for page 0, counts as a
        // change.
        mNowPage = -1;
        mOldPage = -1;
        mStaticCirclePaint = new Paint();
        mStaticCirclePaint.setAntiAlias(true);
        mStaticCirclePaint.setStyle(Paint.Style.FILL);

        mMoveShapePaint = new Paint();
        mMoveShapePaint.setAntiAlias(true);
        mMoveShapePaint.setStyle(Paint.Style.FILL);
        // On each main-colour callback the static dots take the colour at alpha 89 of 255 (about
        // 35%), and the moving marker takes it unchanged.
        Dependency.invoke(MzMainColorController.class, x -> x.register(MzPageIndicatorView.this,
                color -> {
                    mStaticCirclePaint.setColor(
                            Color.argb(89, Color.red(color), Color.green(color), Color.blue(color)));
                    mMoveShapePaint.setColor(color);
                    invalidate();
                }));
        setupViewSpecs();
    }

    @Override
    public void setScroll(int currentScroll, int totalScroll) {
        invalidate();
    }

    public void setHasAssistantPage(boolean hasAssistantPage) {
        mHasAssistantPage = hasAssistantPage;
    }

    @Override
    public void setShouldAutoHide(boolean shouldAutoHide) {
    }

    /**
     * Showing or hiding the assistant point changes the slot count, so setMarkersCount is rerun to
     * recompute mStartDrawX.
     */
    public void setHasAssistantPoint(boolean hasAssistantPoint) {
        mHasAssistantPoint = hasAssistantPoint;
        setMarkersCount(mNumMarkers);
        requestLayout();
        invalidate();
    }

    @Override
    public void setActiveMarker(int activePage) {
        // 不显示assistant圆点时页码减一，但与setIgnoreAssistantPageInEditMode缓存的页码相同时不再调整
        if (!mHasAssistantPoint && activePage != mNewPageIgnoreAssistant
                && mHasAssistantPage) {
            // Example: with the assistant page present but without a dot, page 3 maps to dot 2,
            // and page 0 clamps to dot 0.
            activePage--;
            if (activePage < 0) {
                activePage = 0;
            }
        }
        // The cached page is honoured once; clearing it makes the next call go through the normal
        // adjustment.
        mNewPageIgnoreAssistant = -2;

        if (mNowPage == activePage) {
            return;
        }

        // Cancelling before mNowPage changes matters: onAnimationCancel sets mOldPage to the
        // previous target, so the new animation starts from where the interrupted one was heading.
        if (mMoveAnimator != null) {
            mMoveAnimator.cancel();
        }

        mNowPage = activePage;

        // Example at 3x density (48 px slots, 9 px radius) with mStartDrawX 435, going from page 1
        // to 3 in LTR: mFixedX = 435 + 9 + 48 = 492 and mFinishX = 492 + 96 = 588.
        calculateFixedXAndFinishX();
        // Not move when same position
        if (mFixedX == mFinishX) {
            return;
        }
        mMoveAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        // With animation disabled the duration is 0, and onDraw skips the capsule whenever
        // mAnimEnabled is false.
        mMoveAnimator.setDuration(mAnimEnabled ? 250 : 0);
        mMoveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                mMoveSchedule = (Float) animation.getAnimatedValue();
                move();
            }
        });
        mMoveAnimator.addListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animation) {
            }

            public void onAnimationRepeat(Animator animation) {
            }

            public void onAnimationEnd(Animator animation) {
            }

            public void onAnimationCancel(Animator animation) {
                mOldPage = mNowPage;
            }
        });
        mMoveAnimator.start();
        invalidate();
    }

    @Override
    public void setMarkersCount(int numMarkers) {
        mNumMarkers = numMarkers;
        // Only this local count gains the overlay slot; mNumMarkers keeps the caller's count.
        int numMarkers2 = numMarkers;
        if (mOverlayAssistant && mHasAssistantPoint) {
            numMarkers2++;
        }
        // Adding mCircleSpace back removes the trailing gap. Example at 3x density on 1080 px with
        // 5 markers: (1080 - 240 + 30) / 2 = 435, which centres a 210 px row of 5 dots of 18 px
        // and 4 gaps of 30 px.
        mStartDrawX = (mActivityContext.getDeviceProfile().widthPx - numMarkers2 * mPointFromPointSpace
                + mCircleSpace) / 2;
        calculateFixedXAndFinishX();
        invalidate();
    }

    /**
     * Same centring as setMarkersCount but without a redraw; onDraw calls it on every frame with
     * the count of slots it actually draws.
     */
    private void updatePreDraw(int numMarkers) {
        int numMarkers2 = numMarkers;
        if (mOverlayAssistant && mHasAssistantPoint) {
            numMarkers2++;
        }
        mStartDrawX = (mActivityContext.getDeviceProfile().widthPx - numMarkers2 * mPointFromPointSpace
                + mCircleSpace) / 2;
        calculateFixedXAndFinishX();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setNightModeUseOf(2);
        int numMarkers = mNumMarkers;
        if (!mHasAssistantPage && !mOverlayAssistant) {
            // 没有assistant页
            updatePreDraw(numMarkers);
            for (int i = 0; i < numMarkers; ++i) {
                canvas.drawCircle(
                        mStartDrawX + mCircleRadius + mPointFromPointSpace * i,
                        mSpaceX + mCircleRadius,
                        mCircleRadius,
                        mStaticCirclePaint);
            }
        } else {
            // An assistant page without its own point gets no slot, so one marker is dropped
            // before centring.
            if (!mHasAssistantPoint && mHasAssistantPage) {
                numMarkers--;
            }
            updatePreDraw(numMarkers);
            // updatePreDraw already counted the overlay slot when centring; the loop needs it too,
            // so the extra slot is drawn.
            if (mOverlayAssistant && mHasAssistantPoint) {
                numMarkers++;
            }
            for (int i = 0; i < numMarkers; ++i) {
                // The assistant slot is the first one, or the last in RTL; with a round assistant
                // icon it is drawn as an ordinary dot.
                boolean currentDrawAssistant = mIsRtl ? i == numMarkers - 1 : i == 0;
                if (mHasAssistantPoint && !mUseRoundAssistantIcon && currentDrawAssistant) {
                    // assistant角标draw两个填充圆角的圆点
                    drawAssistantPagePoint(canvas, i);
                    continue;
                }

                canvas.drawCircle(
                        mStartDrawX + mCircleRadius + mPointFromPointSpace * i,
                        mSpaceX + mCircleRadius,
                        mCircleRadius,
                        mStaticCirclePaint);
            }
        }

        // While the animation runs, the marker is a capsule between the two offsets: two end
        // circles joined by a rectangle of the dot's height.
        if (mMoveSchedule < 1.0f && mAnimEnabled) {
            if (mSecondPointMoveSpace == 0.0f) {
                canvas.drawCircle(
                        mFixedX,
                        mSpaceX + mCircleRadius,
                        mCircleRadius,
                        mMoveShapePaint);
            }
            canvas.drawCircle(
                    mFixedX + mFirstPointMoveSpace,
                    mSpaceX + mCircleRadius,
                    mCircleRadius,
                    mMoveShapePaint);
            canvas.drawCircle(
                    mFixedX + mSecondPointMoveSpace,
                    mSpaceX + mCircleRadius,
                    mCircleRadius,
                    mMoveShapePaint);
            canvas.drawRect(
                    mFixedX + mFirstPointMoveSpace,
                    mSpaceX,
                    mFixedX + mSecondPointMoveSpace,
                    mSpaceX + mCircleRadius * 2,
                    mMoveShapePaint);
        } else {
            // At rest on page 0 with bar-style assistant, both bars are highlighted and the dot is
            // skipped. The bars stand in the assistant's slot, the last one in RTL.
            if (mHasAssistantPage && mHasAssistantPoint && !mUseRoundAssistantIcon && mOldPage == 0) {
                // In RTL the assistant slot is the last of numMarkers, a count that here already
                // includes any overlay slot.
                int assistantLeft = mStartDrawX + (mIsRtl ? mPointFromPointSpace * (numMarkers - 1) : 0);
                // assistant角标draw两个填充圆角的圆点
                canvas.drawRoundRect(assistantLeft,
                        mOneDpSize,
                        assistantLeft + mAssistantPointWidth,
                        mOneDpSize + mAssistantPointHeight,
                        mAssistantPointRadius,
                        mAssistantPointRadius,
                        mMoveShapePaint);
                // The second bar runs from 1 dp plus two bar heights down to 1 dp above the
                // bottom, so its length follows the laid-out height rather than mIndicatorHeight.
                canvas.drawRoundRect(assistantLeft,
                        mOneDpSize + mAssistantPointHeight + mAssistantPointHeight,
                        assistantLeft + mAssistantPointWidth,
                        getHeight() - mOneDpSize,
                        mAssistantPointRadius,
                        mAssistantPointRadius,
                        mMoveShapePaint);
                return;
            }
            // Otherwise the marker rests as a single dot in the marker paint on the target slot.
            canvas.drawCircle(
                    mFinishX,
                    mSpaceX + mCircleRadius,
                    mCircleRadius,
                    mMoveShapePaint);
        }
    }

    /**
     * Repeated calls with the same value do nothing, and without an assistant page only the flag
     * changes. Example without an assistant point: on page 2, turning the flag on caches 1 and
     * moves there, and setActiveMarker skips its own decrement because the page equals the cache.
     */
    public void setIgnoreAssistantPageInEditMode(boolean ignoreAssistantPageInEditMode) {
        if (ignoreAssistantPageInEditMode == mIgnoreAssistantPageInEditMode) {
            return;
        }
        mIgnoreAssistantPageInEditMode = ignoreAssistantPageInEditMode;
        if (mHasAssistantPage) {
            if (mHasAssistantPoint) {
                // With the assistant point shown, the cached target is always one past the current
                // page, whichever way the flag went.
                mNewPageIgnoreAssistant = mNowPage + 1;
            } else {
                if (ignoreAssistantPageInEditMode) {
                    mNewPageIgnoreAssistant = mNowPage - 1;
                } else {
                    mNewPageIgnoreAssistant = mNowPage;
                }
            }
            if (mNewPageIgnoreAssistant < 0) {
                mNewPageIgnoreAssistant = 0;
            }
            invalidate();
            setActiveMarker(mNewPageIgnoreAssistant);
        }
    }

    public void setAnimEnabled(boolean animEnabled) {
        mAnimEnabled = animEnabled;
    }

    @Override
    public void pauseAnimations() {
    }

    @Override
    public void skipAnimationsToEnd() {
    }

    /**
     * Runs on each animator tick; reaching progress 1 makes the target the starting page of the
     * next animation.
     */
    private void move() {
        calculateMoveSpace();
        if (mMoveSchedule == 1.0f) {
            mOldPage = mNowPage;
        }
        invalidate();
    }

    /**
     * In the first half the leading end moves at twice the rate while the tail stays put; in the
     * second half the lead holds and the tail catches up. Example moving 2 pages with 48 px slots:
     * progress 0.25 gives 48 and 0, 0.75 gives 96 and 48, and 1 gives 96 and 96. RTL negates the
     * step so the marker moves left.
     */
    private void calculateMoveSpace() {
        int speedSpace = mIsRtl ? -mPointFromPointSpace : mPointFromPointSpace;
        if (((double) mMoveSchedule) < 0.5d) {
            mFirstPointMoveSpace = ((float) (((mNowPage - mOldPage) * 2) * speedSpace)) * mMoveSchedule;
            mSecondPointMoveSpace = 0.0f;
        } else if (((double) mMoveSchedule) < 1.0d) {
            mFirstPointMoveSpace = (float) ((mNowPage - mOldPage) * speedSpace);
            mSecondPointMoveSpace = ((float) (((mNowPage - mOldPage) * 2) * speedSpace)) * (mMoveSchedule - 0.5f);
        } else {
            mFirstPointMoveSpace = (float) ((mNowPage - mOldPage) * speedSpace);
            mSecondPointMoveSpace = (float) ((mNowPage - mOldPage) * speedSpace);
        }
    }

    /**
     * RTL mirrors page indices against mNumMarkers, so page 0 sits in the rightmost page slot. In
     * LTR an overlay assistant pushes every page one slot right. In RTL the overlay slot lies past
     * all mirrored pages, so no shift is needed.
     */
    private void calculateFixedXAndFinishX() {
        int overlayDistance = 0;
        int pageSpace = mPointFromPointSpace;
        if (mOverlayAssistant && mHasAssistantPoint && !mIsRtl) {
            overlayDistance = pageSpace;
        }
        int rtlNowPage = mIsRtl ? mNumMarkers - mNowPage - 1 : mNowPage;
        int rtlOldPage = mIsRtl ? mNumMarkers - mOldPage - 1 : mOldPage;
        mFixedX = mStartDrawX + mCircleRadius + (pageSpace * rtlOldPage) + overlayDistance;
        mFinishX = mFixedX + (pageSpace * (rtlNowPage - rtlOldPage));
    }

    public void setUseRoundAssistantIcon(boolean useRoundAssistantIcon) {
        mUseRoundAssistantIcon = useRoundAssistantIcon;
    }

    /**
     * Draws the unhighlighted assistant slot as two bars at the top and bottom of
     * mIndicatorHeight. Example at 3x density: an 18 px height with two 6 px bars leaves a 6 px
     * gap.
     */
    private void drawAssistantPagePoint(Canvas canvas, int index) {
        int interval = mIndicatorHeight - mAssistantPointHeight * 2;
        int top = 0;
        int left = mStartDrawX + mPointFromPointSpace * index;
        int right = left + mAssistantPointWidth;
        int bottom = top + mAssistantPointHeight;
        canvas.drawRoundRect(left, top, right, bottom, mAssistantPointRadius, mAssistantPointRadius,
                mStaticCirclePaint);
        top = bottom + interval;
        bottom = top + mAssistantPointHeight;
        canvas.drawRoundRect(
                left,
                top,
                right,
                bottom,
                mAssistantPointRadius,
                mAssistantPointRadius,
                mStaticCirclePaint);
    }

    @Override
    public void onReapplyUi() {
        // Recomputes the dp-based sizes from the current context; mStartDrawX catches up on the
        // next draw through updatePreDraw.
        setupViewSpecs();
        invalidate();
    }

    /**
     * At 3x density the radius is 9 px and the gap 30 px, so slots are 48 px apart; the 18 px
     * indicator equals the dot diameter, so mSpaceX is 0 and the dots touch the top edge.
     */
    private void setupViewSpecs() {
        mCircleRadius = MzCommonUtils.dpToPx(getContext(), 3);
        mCircleSpace = MzCommonUtils.dpToPx(getContext(), 10);
        mAssistantPointWidth = MzCommonUtils.dpToPx(getContext(), 6);
        mAssistantPointHeight = MzCommonUtils.dpToPx(getContext(), 2);
        mAssistantPointRadius = MzCommonUtils.dpToPx(getContext(), 2);
        mOneDpSize = MzCommonUtils.dpToPx(getContext(), 1);
        mIndicatorHeight = MzCommonUtils.dpToPx(getContext(), 6);
        mSpaceX = (mIndicatorHeight - (mCircleRadius * 2)) / 2.0f;
        mPointFromPointSpace = mCircleRadius * 2 + mCircleSpace;
    }

    /**
     * Adds or removes the extra assistant slot and recentres the row through setMarkersCount.
     */
    public void setHasOverlayAssistant(boolean hasOverlayAssistant) {
        mOverlayAssistant = hasOverlayAssistant;
        setMarkersCount(mNumMarkers);
        requestLayout();
        invalidate();
    }
}
