package com.meizu.flyme.launcher;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import com.meizu.flyme.animation.ScrollInterpolator;

import java.util.ArrayList;

/**
 * Registers itself as its own hierarchy listener in initPagedView, so adding or removing a page
 * always updates scroll bounds, forces a redraw and updates the indicator markers.
 */
public abstract class PagedView extends ViewGroup implements ViewGroup.OnHierarchyChangeListener {

    /**
     * Values held in mTouchState. onInterceptTouchEvent claims the gesture whenever the state is
     * not REST; X_DRAGGING means a horizontal paging drag and REORDERING means mDragView is
     * following the finger.
     */
    private static final int TOUCH_STATE_REST = 0;
    private static final int TOUCH_STATE_X_DRAGGING = 1;
    private static final int TOUCH_STATE_PREV_PAGE = 2;
    private static final int TOUCH_STATE_NEXT_PAGE = 3;
    private static final int TOUCH_STATE_REORDERING = 4;

    /**
     * One Boolean per page index, where true means bindPage must run for that page again.
     * relayoutPages fills it with one true per child, and updateVisiblePages clears an entry after
     * binding it, so it must hold at least one entry per child before updateVisiblePages runs.
     */
    protected ArrayList mDirtyPages;
    /**
     * Child count at the end of the last onLayout; a different count on the next layout
     * reallocates mPageOffsets and resets the current page.
     */
    protected int mChildCountSnapshot;
    protected View mDragView;
    /**
     * While mClampScroll is true, scrollTo confines x to [mMinScrollX, mMaxScrollX], the offsets
     * of the first and last pages that getPageBounds reports, as computed by updateScrollBounds.
     */
    private boolean mClampScroll = false;
    private int mMinScrollX = -1;
    private int mMaxScrollX = -1;

    /**
     * Runs when decrementPendingAnimations brings mPendingAnimationCount to exactly zero, then is
     * cleared so it runs once.
     */
    private Runnable mPendingAnimationEnd;
    private int mPendingAnimationCount;
    private View mScrollingIndicator;
    private View mScrollingIndicatorDivider;
    private ValueAnimator mIndicatorAnimator;
    private boolean mPageMoving;
    /**
     * Scroll x of the last page (the first page in right-to-left layout), set in onLayout. It is
     * the right end of the normal scroll range, beyond which scrollTo applies overscroll, and the
     * divisor that turns scroll into indicator progress.
     */
    protected int mLastPageOffset;
    /**
     * Finger position and scroll at touch-down; updateDragPosition measures the drag view's
     * translation from these.
     */
    private float mDownX;
    private float mDownY;
    private float mDownScrollX;
    private float mDragStartX;
    private boolean mLongPressTriggered;
    private PageSwitchListener mPageSwitchListener;
    private int mIndicatorStartMargin;
    private int mIndicatorEndMargin;
    private int mIndicatorResId;
    private int mNormalChildHeight;
    private VelocityTracker mVelocityTracker;
    /**
     * Last touch point mapped by mapPointFromChild through this view's matrix into its parent's
     * coordinates, so scrollTo and setScaleX can map it back and keep the drag view under the
     * finger after the scroll or scale changes.
     */
    private float mTouchMapX;
    private float mTouchMapY;
    /**
     * Read from the same configuration value as mPagingTouchSlop, but determineDragStart never
     * scales it, so it stays the plain slop when mPagingTouchSlop is multiplied by touchSlopScale.
     */
    private int mScaledPagingTouchSlop;
    protected int mPageSpacing;
    private View mDeleteDropTarget;
    protected boolean mForceDrawAll;
    protected float mDensity;
    protected float mLastScrollTime;
    /**
     * Scroll position and its time in seconds (nanoTime divided by 1e9), both refreshed on every
     * drag step and every scrollTo.
     */
    protected float mScrollPosition;
    protected View.OnLongClickListener mLongClickListener;
    private boolean mReorderingStarted;

    protected Scroller mScroller;
    protected int mCurrentPage;
    /**
     * Target page of the running scroll animation, or -1 when none; getNextPage prefers it over
     * mCurrentPage, and advanceScroll commits it when the scroller stops.
     */
    protected int mPendingPage;
    /**
     * -1001 means no page to restore; onLayout consumes any other value after the child count
     * changes, then resets it to -1001.
     */
    protected int mRestorePage;
    protected float mLastTouchX;
    protected float mLastTouchY;
    /**
     * Sum of absolute horizontal movement since touch-down; a release counts as a fling only when
     * this exceeds 25 pixels.
     */
    protected float mTotalMotion;
    /**
     * Fraction of the last drag delta that the int cast in scrollBy dropped, added to the next
     * delta so that sub-pixel motion still adds up.
     */
    protected float mTouchXResidual;
    protected boolean mFirstLayout;
    protected int mPagingTouchSlop;
    private int mMaxFlingVelocity;
    /**
     * Velocity thresholds in pixels per second; initPagedView scales them from density-independent
     * values.
     */
    protected int mFlingVelocityMin;
    protected int mSnapVelocity;
    protected int mMaxSnapVelocity;
    protected boolean mFadePages;
    protected int mLeftPadding;
    protected int mTopPadding;
    protected int mRightPadding;
    protected int mBottomPadding;
    protected int mStartOffset;
    protected int mEndOffset;
    protected boolean mUseHorizontalSlop;
    protected boolean mCenterPagesVertically;
    /**
     * mCurrentScrollX is the logical scroll last requested, which may lie past either end;
     * mOverScrollX is the position shown after overscroll handling, which dispatchDraw uses for
     * page fading.
     */
    protected int mCurrentScrollX;
    protected int mOverScrollX;
    protected boolean mIsPaging;
    protected boolean mInitialized;
    protected boolean mAllowLongPress;
    private MzIconPageIndicator mMzPageIndicator;
    private boolean mIndicatorAnimate;
    private boolean mLookForIndicator;
    private boolean mShowIndicatorPending;
    private boolean mShowIndicatorWhenReady;
    private int mLastDrawOffset;
    private boolean mSkipIndicatorAnimation;
    /**
     * Set to the measured spec size in onMeasure, then offset in onLayout so it is centred in the
     * measured size; used for hit tests and every viewport width or height.
     */
    private Rect mViewport;
    private int mRestoreDuration;
    protected int mShortDuration;
    protected int mMediumDuration;
    /**
     * Page the reorder drag last scheduled a hover action for, or -1; it keeps the same target
     * from being rescheduled on every move.
     */
    int mHoverPage;
    private float mMinScale;
    private boolean mUsesMinScale;
    private int mHoverDelay;
    private Runnable mPendingHoverRunnable;
    /**
     * Holds one of the TOUCH_STATE values; resetTouchState returns it to REST at the end of each
     * gesture.
     */
    protected int mTouchState;
    protected int mTouchStateHint;
    protected int mActivePointerId;
    protected boolean mNeedsRedraw;
    /**
     * While true, completePendingSettle, which runs on every touch reset, snaps to the dragged
     * page and animates it back to its origin.
     */
    private boolean mPendingSettle;
    private int mAnimationSteps;
    private Matrix mInverseMatrix;
    private float[] mTempPoint;
    private int[] mTempIndices;
    private Rect mTempRect1;
    private Rect mTempRect2;
    private int mSnapDuration;
    private float mUnusedFactor;
    private float mUnusedThreshold;
    protected int mMinLeftOffset;
    private int animation_duration;
    boolean mIsAnimatingOut;
    int mUnusedDuration;
    protected boolean mUseInvalidateOnly;
    protected boolean mAllowPageLayout;
    private boolean mAutoSpacing;
    private boolean mNeedsSpacingUpdate;
    private boolean mUnusedFlag;
    protected final Rect mPadding;
    PageIndicator mPageIndicator;
    /**
     * Two-element scratch array [first, last] that getPageBounds, computeVisiblePageRange,
     * setClampScrolling and the hover logic all overwrite, so a caller must read it before the
     * next of those calls.
     */
    protected int mPageRange[];
    protected int mFirstChildLeft;
    protected boolean mNotifyPageChanged;
    protected int mSkipCount;
    protected int mRetainedCount;
    protected boolean mOverscrollEnabled;
    protected OverscrollMode mOverscrollMode;
    Runnable mHideIndicatorRunnable;
    /**
     * Scroll x for each page index, rebuilt in onLayout; null until the first layout, so
     * getPageOffset returns 0 before then.
     */
    private int mPageOffsets[];

    public boolean isRtl() {
        return false;
    }

    /**
     * Calls onPagingStarted only on the change from not paging to paging, so repeated calls during
     * one gesture or animation notify once; advanceScroll calls endPaging when the scroll stops
     * with no touch in progress.
     */
    protected void beginPaging() {
        if (!mIsPaging) {
            mIsPaging = true;
            onPagingStarted();
        }
    }

    /**
     * Cancels a pending long press on the current page, so that a press turning into a swipe
     * doesn't also fire a long click.
     */
    protected void cancelLongPressOnCurrentPage() {
        if (mAllowLongPress) {
            View currentPageView = getPageView(mCurrentPage);
            if (currentPageView != null) {
                currentPageView.cancelLongPress();
            }
        }
    }

    /**
     * Passes -1 as the page, which setClampScrolling replaces with the page nearest the screen
     * centre.
     */
    protected void enableClampedScrolling() {
        setClampScrolling(true, -1);
    }

    public PagedView(Context context) {
        this(context, null);
    }

    public PagedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Sets every default before reading attributes and calling initPagedView, because
     * initPagedView scales mMinLeftOffset and builds the scroller that later calls use.
     */
    public PagedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mFirstLayout = true;
        mRestorePage = -1001;
        mPendingPage = -1;
        mLastDrawOffset = -1;
        mTouchState = TOUCH_STATE_REST;
        mTouchStateHint = 0;
        mNeedsRedraw = false;
        mSkipCount = 0;
        mRetainedCount = 0;
        mOverscrollEnabled = true;
        mPageRange = new int[2];
        mActivePointerId = -1;
        mAllowPageLayout = true;
        mFadePages = false;
        mUseHorizontalSlop = true;
        mUseInvalidateOnly = false;
        mNotifyPageChanged = false;
        mIsPaging = false;
        mInitialized = false;
        mAllowLongPress = true;
        mIndicatorAnimate = true;
        mLookForIndicator = true;
        mShowIndicatorPending = false;
        mShowIndicatorWhenReady = false;
        mSkipIndicatorAnimation = false;
        mViewport = new Rect();
        mRestoreDuration = 200;
        mShortDuration = 300;
        mMediumDuration = 250;
        mHoverDelay = 80;
        mMinScale = 1.0F;
        mUsesMinScale = false;
        mHoverPage = -1;
        mPendingSettle = false;
        mAnimationSteps = 2;
        mInverseMatrix = new Matrix();
        mTempPoint = new float[2];
        mTempIndices = new int[2];
        mTempRect1 = new Rect();
        mTempRect2 = new Rect();
        mSnapDuration = 350;
        mUnusedFactor = 0.035F;
        mUnusedThreshold = 65F;
        mMinLeftOffset = -1400;
        mIsAnimatingOut = false;
        mUnusedDuration = 250;
        animation_duration = 350;
        mAutoSpacing = false;
        mNeedsSpacingUpdate = false;
        mUnusedFlag = false;
        mPadding = new Rect();
        mOverscrollMode = OverscrollMode.NORMAL;
        mHideIndicatorRunnable = new HideIndicatorTask(this);

        TypedArray a = context.obtainStyledAttributes(attrs, PagedViewStyleable.PagedView, defStyle, 0);
        setPageSpacing(a.getDimensionPixelSize(6, 0));
        // A negative spacing attribute turns on automatic spacing, which onMeasure computes from
        // the first page's width on the next measure.
        if (mPageSpacing < 0) {
            mNeedsSpacingUpdate = true;
            mAutoSpacing = true;
        }
        mLeftPadding = a.getDimensionPixelSize(2, 0);
        mTopPadding = a.getDimensionPixelSize(3, 0);
        mRightPadding = a.getDimensionPixelSize(4, 0);
        mBottomPadding = a.getDimensionPixelSize(5, 0);
        mStartOffset = a.getDimensionPixelSize(0, 0);
        mEndOffset = a.getDimensionPixelSize(1, 0);
        mIndicatorResId = a.getResourceId(7, -1);
        mIndicatorStartMargin = a.getDimensionPixelSize(8, 0);
        mIndicatorEndMargin = a.getDimensionPixelSize(9, 0);
        a.recycle();

        setHapticFeedbackEnabled(false);
        // Creates the scroller, slops, density-scaled velocities and hierarchy listener; every
        // touch and scroll path depends on these.
        initPagedView();
    }

    private Runnable createFinishRunnable(View view) {
        return new ViewRemovalRunnable(this, view);
    }

    /**
     * Obtains the tracker lazily, because releaseVelocityTracker recycles and nulls it at the end
     * of every gesture and on each pointer-up.
     */
    private void addVelocityMovement(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    /**
     * Passing -1 for page uses the page nearest the screen centre. Turning clamping off animates
     * to that page; turning it on recomputes the bounds and moves the current page into them, for
     * example from page 5 to 3 when the bounds are [0, 3]. Overscroll is on exactly when clamping
     * is off.
     */
    private void setClampScrolling(boolean clampScrolling, int page) {
        mClampScroll = clampScrolling;
        if (page == -1) {
            page = getPageNearestToCenterOfScreen();
        }
        if (!mClampScroll) {
            scrollToPageAnimated(page);
        } else {
            updateScrollBounds();
            getPageBounds(mPageRange);
            if (getCurrentPage() < mPageRange[0]) {
                setCurrentPage(mPageRange[0]);
            } else if (getCurrentPage() > mPageRange[1]) {
                setCurrentPage(mPageRange[1]);
            }
        }
        setEnableOverscroll(!clampScrolling);
    }

    /**
     * Widens the viewport by half its width on each side; a 1080-pixel viewport at 0 accepts x
     * from -540 to 1620, with the vertical range unchanged.
     */
    private boolean isPointInViewport(int x, int y) {
        mTempRect1.set(mViewport.left - mViewport.width() / 2, mViewport.top, mViewport.right + mViewport.width() / 2, mViewport.bottom);
        return mTempRect1.contains(x, y);
    }

    /**
     * Sends the event only while accessibility is enabled, reporting the page count and current
     * page, and sets the action from whether the target page lies before the current one.
     */
    private void sendAccessibilityPageEvent() {
        if (((AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE)).isEnabled()) {
            AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_SCROLLED);
            event.setItemCount(getChildCount());
            event.setFromIndex(mCurrentPage);
            event.setAction(getNextPage() < mCurrentPage ? 8192 : 4096);
            sendAccessibilityEventUnchecked(event);
        }
    }

    /**
     * Runs completePendingSettle before the touch state returns to REST, then clears the
     * long-press flag and the active pointer so the next gesture starts clean.
     */
    private void resetTouchState() {
        releaseVelocityTracker();
        completePendingSettle();
        mLongPressTriggered = false;
        mTouchState = TOUCH_STATE_REST;
        mActivePointerId = -1;
    }

    private void releaseVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.clear();
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * The pointer index comes from the action's second byte. When the active finger lifts, the
     * other finger (index 0 or 1) takes over, and its position becomes the new baseline with no
     * residual, so the jump between fingers does not scroll; the velocity samples of the old
     * finger are dropped.
     */
    private void handlePointerUp(MotionEvent ev) {
        int idx = (ev.getAction() & 0xff00) >> 8;
        int id = ev.getPointerId(idx);
        if (id == mActivePointerId) {
            int newIdx = idx != 0 ? 0 : 1;
            mDownX = ev.getX(newIdx);
            mLastTouchY = ev.getY(newIdx);
            mLastTouchX = mDownX;
            mTouchXResidual = 0.0F;
            mActivePointerId = ev.getPointerId(newIdx);
            if (mVelocityTracker != null) {
                mVelocityTracker.clear();
            }
        }
    }

    /**
     * Offsets the delete target's global rectangle by its parent's global origin and tests the
     * point, which comes from mTouchMapX and mTouchMapY, against it. Returns false with no target;
     * with no parent the offset is zero.
     */
    private boolean isPointInDeleteTarget(int x, int y) {
        if (mDeleteDropTarget != null) {
            mTempRect2.set(0, 0, 0, 0);
            View parent = (View) mDeleteDropTarget.getParent();
            if (parent != null) {
                (parent).getGlobalVisibleRect(mTempRect2);
            }
            mDeleteDropTarget.getGlobalVisibleRect(mTempRect1);
            mTempRect1.offset(-mTempRect2.left, -mTempRect2.top);
            return mTempRect1.contains(x, y);
        } else {
            return false;
        }
    }

    /**
     * Cubic ease-out, (t - 1)^3 + 1: 0 gives 0, 1 gives 1, and 0.5 gives 0.875, so small
     * overscrolls rise quickly and then flatten.
     */
    private float sinusoidalEase(float t) {
        t--;
        return t * (t * t) + 1.0F;
    }

    /**
     * The end task runs only when the count lands on exactly zero; advanceScroll decrements once
     * each time a page scroll completes.
     */
    private void decrementPendingAnimations() {
        mPendingAnimationCount--;
        if (mPendingAnimationEnd != null &&
                mPendingAnimationCount == 0) {
            mPendingAnimationEnd.run();
            mPendingAnimationEnd = null;
        }
    }

    /**
     * Shrinks the drag view to zero scale with a decelerating curve while fading it linearly, both
     * over animation_duration, and hands a ViewRemovalRunnable to the listener. mIsAnimatingOut
     * then blocks the page reset in onLayout and the settle animation in completePendingSettle.
     */
    private void animateDragViewOut() {
        View dragView = mDragView;
        ArrayList<Animator> animList = new ArrayList<>();
        AnimatorSet animSet = new AnimatorSet();
        animSet.setInterpolator(new DecelerateInterpolator(2.0F));
        animSet.playTogether(new Animator[] {
                ObjectAnimator.ofFloat(dragView, "scaleX", new float[] {
                        0.0F
                }), ObjectAnimator.ofFloat(dragView, "scaleY", new float[] {
                        0.0F
                })
                         });
        animList.add(animSet);
        AnimatorSet animSet2 = new AnimatorSet();
        animSet2.setInterpolator(new LinearInterpolator());
        animSet2.playTogether(new Animator[] {
                ObjectAnimator.ofFloat(dragView, "alpha", new float[] {
                        0.0F
                })
                              });
        animList.add(animSet2);
        Runnable finishRunnable = createFinishRunnable(dragView);
        AnimatorSet dragAnimSet = new AnimatorSet();
        dragAnimSet.playTogether(animList);
        dragAnimSet.setDuration(animation_duration);
        dragAnimSet.addListener(new DragViewOutListener(this, finishRunnable));
        dragAnimSet.start();
        mIsAnimatingOut = true;
    }

    /**
     * Places the thumb across the width between the margins in proportion to scroll progress.
     * Example: width 1080, no margins, 4 pages gives 270-pixel slots; at progress 0.5 the thumb
     * sits at 0.5 × (1080 − 270) = 405. With a fixed width the thumb is resized to one slot;
     * otherwise it is centred within the slot.
     */
    private void updateScrollingIndicator() {
        boolean isRTL = isRtl();
        if (hasScrollingIndicator() && mScrollingIndicator != null) {
            int numPages = getChildCount();
            int availWidth = (getMeasuredWidth() - mIndicatorStartMargin) - mIndicatorEndMargin;
            int thumbWidth = mScrollingIndicator.getMeasuredWidth() - mScrollingIndicator.getPaddingLeft() - mScrollingIndicator.getPaddingRight();
            // Progress is the scroll divided by mLastPageOffset, clamped to 0..1, and measured
            // from the other end in right-to-left layout.
            float offset = Math.max(0.0F, Math.min(1.0F, (isRTL ? (float) (mLastPageOffset - getScrollX()) : getScrollX()) / mLastPageOffset));
            if (isRTL) {
                offset = 1.0F - offset;
            }
            int indicatorSpace = availWidth / numPages;
            int indicatorPos = (int) (offset * (availWidth - indicatorSpace)) + mIndicatorStartMargin;
            if (usesFixedIndicatorWidth()) {
                if (mScrollingIndicator.getMeasuredWidth() != indicatorSpace) {
                    mScrollingIndicator.getLayoutParams().width = indicatorSpace;
                    mScrollingIndicator.requestLayout();
                }
            } else {
                indicatorPos += (indicatorSpace / 2) - (thumbWidth / 2);
            }
            mScrollingIndicator.setTranslationX(indicatorPos);
        }
    }

    private void setEnableOverscroll(boolean enable) {
        mOverscrollEnabled = enable;
    }

    protected void disableIndicatorAnimate() {
        mIndicatorAnimate = false;
    }

    protected void enableIndicatorAnimate() {
        mIndicatorAnimate = true;
    }

    /**
     * Called by the framework while drawing; advanceScroll invalidates while the scroller runs, so
     * this repeats until the scroll ends.
     */
    @Override
    public void computeScroll() {
        advanceScroll();
    }

    /**
     * Sine of a small angle proportional to t − 0.5, so it is zero at t = 0.5, negative below and
     * positive above; flingToPage uses it to lengthen longer flings.
     */
    float sinusoidalEaseIn(float t) {
        return (float) Math.sin((float) ((t - 0.5F) * 0.4712389167638204D));
    }

    /**
     * Identity hook mapping a child index to a page index for the focus and rectangle requests
     * below.
     */
    protected int mapPageIndex(int pageIndex) {
        return pageIndex;
    }

    /**
     * getPreviousIndex and getNextIndex bound the window of bound pages: with 5 pages, index 0
     * gives 0..1, index 2 gives 1..3 and index 4 gives 3..4.
     */
    protected int getPreviousIndex(int index) {
        return Math.max(0, index - 1);
    }

    protected int getNextIndex(int index) {
        return Math.min(index + 1, getChildCount() - 1);
    }

    protected void onPagingStarted() {
    }

    protected void onPagingFinished() {
    }

    protected boolean isPaging() {
        return mIsPaging;
    }

    protected void endPaging() {
        if (mIsPaging) {
            mIsPaging = false;
            onPagingFinished();
        }
    }

    /**
     * Searches the parent only while mLookForIndicator is true, so a failed search is not
     * repeated. The divider is looked up and shown along with the indicator.
     */
    protected View getScrollingIndicator() {
        if (mLookForIndicator && mScrollingIndicator == null) {
            ViewGroup parent = (ViewGroup) getParent();
            if (parent != null) {
                mScrollingIndicator = parent.findViewById(R.id.paged_view_indicator);
                mScrollingIndicatorDivider = parent.findViewById(R.id.scroll_divider);
                mLookForIndicator = mScrollingIndicator != null;
                if (mLookForIndicator) {
                    mScrollingIndicator.setVisibility(View.VISIBLE);
                    mScrollingIndicatorDivider.setVisibility(View.VISIBLE);
                }
            }
        }
        return mScrollingIndicator;
    }

    /**
     * Default children are WRAP_CONTENT in both directions, which onMeasure turns into AT_MOST
     * specs.
     */
    protected PagedViewLayoutParams createLayoutParams() {
        return new PagedViewLayoutParams(-2, -2);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return createLayoutParams();
    }

    protected void initPagedView() {
        mDirtyPages = new ArrayList();
        mDirtyPages.ensureCapacity(32);
        mScroller = new Scroller(getContext(), new ScrollInterpolator());
        mCurrentPage = 0;
        mCenterPagesVertically = true;
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mPagingTouchSlop = configuration.getScaledPagingTouchSlop();
        mScaledPagingTouchSlop = configuration.getScaledPagingTouchSlop();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        mDensity = getResources().getDisplayMetrics().density;
        // Converts density-independent constants to pixels; at density 3 the minimum fling
        // velocity is 1500, the snap velocity 750 and the maximum snap velocity 4500 pixels per
        // second, and mMinLeftOffset becomes -4200.
        mMinLeftOffset = (int) (mMinLeftOffset * mDensity);
        mFlingVelocityMin = (int) (500F * mDensity);
        mSnapVelocity = (int) (250F * mDensity);
        mMaxSnapVelocity = (int) (1500F * mDensity);
        setOnHierarchyChangeListener(this);
    }

    public void onPagesChanged() {
    }

    public boolean isAllowLongPress() {
        return mAllowLongPress;
    }

    public void onPageAdded(View page, int index) {
    }

    public void onPageStateChanged(View page, boolean state) {
    }

    protected void determineScrollingStart(MotionEvent ev) {
        determineDragStart(ev, 1.0F);
    }

    /**
     * A drag starts only for horizontal motion, using the plain slop when mUseHorizontalSlop is
     * set and the scaled slop otherwise; vertical motion alone never starts one. Example: slop 16,
     * scale 2 gives 32, so an xDiff of 20 starts a drag only with mUseHorizontalSlop. On start,
     * the finger position becomes the drag baseline so onTouchEvent scrolls from there.
     */
    protected void determineDragStart(MotionEvent ev, float touchSlopScale) {
        int actionPointerId = ev.findPointerIndex(mActivePointerId);
        if (actionPointerId != -1) {
            float x = ev.getX(actionPointerId);
            float y = ev.getY(actionPointerId);
            if (isPointInViewport((int) x, (int) y)) {
                int xDiff = (int) Math.abs(x - mLastTouchX);
                int yDiff = (int) Math.abs(y - mLastTouchY);
                int touchSlop = Math.round((float) mPagingTouchSlop * touchSlopScale);
                boolean xMoved = xDiff > mScaledPagingTouchSlop;
                boolean xMovedPastTouchSlop = xDiff > touchSlop;
                boolean yMovedPastTouchSlop = yDiff > touchSlop;
                if (xMovedPastTouchSlop || xMoved || yMovedPastTouchSlop) {
                    if ((mUseHorizontalSlop ? xMoved : xMovedPastTouchSlop)) {
                        mTouchState = TOUCH_STATE_X_DRAGGING;
                        mTotalMotion += Math.abs(mLastTouchX - x);
                        mLastTouchX = x;
                        mTouchXResidual = 0.0F;
                        mScrollPosition = getViewportOffsetX() + getScrollX();
                        mLastScrollTime = System.nanoTime() / 1000000000F;
                        beginPaging();
                    }
                }
            }
        }
    }

    /**
     * The scroll always starts from the logical mCurrentScrollX, so an overscrolled position
     * animates back to the page. ignoreTouch forces a zero duration and runs computeScroll at
     * once; a zero duration otherwise becomes one millisecond per pixel, so 540 pixels take 540
     * ms. mNotifyPageChanged makes advanceScroll rebind pages when the scroll ends.
     */
    protected void startPageScroll(int whichPage, int delta, int duration, boolean ignoreTouch) {
        mPendingPage = whichPage;
        View focused = getFocusedChild();
        // Clears focus held on the page being left, so focus does not stay on a page that scrolls
        // away.
        if ((focused != null) && (whichPage != mCurrentPage) &&
                (focused == getPageView(mCurrentPage))) {
            focused.clearFocus();
        }
        sendAccessibilityPageEvent();
        beginPaging();
        awakenScrollBars(duration);
        if (ignoreTouch) {
            duration = 0;
        } else if (duration == 0) {
            duration = Math.abs(delta);
        }
        // A running animation is aborted before the new one starts, so the most recent target
        // always wins.
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        mScroller.startScroll(mCurrentScrollX, 0, delta, 0, duration);
        notifyPageSwitchListeners();
        if (ignoreTouch) {
            computeScroll();
        }
        mNotifyPageChanged = true;
        mNeedsRedraw = true;
        invalidate();
        setIndicatorCurrentPage(whichPage);
    }

    protected void snapToPage(int whichPage, int duration) {
        scrollToPageIndex(whichPage, duration, false);
    }

    /**
     * scrollToPageAnimated uses a fixed 350 ms, while snapToPageImmediately jumps to the page and
     * ignores its duration.
     */
    protected void scrollToPageAnimated(int whichPage) {
        snapToPage(whichPage, 350);
    }

    protected void snapToPageImmediately(int whichPage) {
        scrollToPageIndex(whichPage, 350, true);
    }

    /**
     * Turns clamping off, which also animates to the given page and enables overscroll.
     */
    protected void scrollToPageUnclamped(int whichPage) {
        setClampScrolling(false, whichPage);
    }

    /**
     * Clamps the page into range and scrolls by its offset minus the current logical scroll; with
     * no pages it clamps to 0, and getPageOffset returns 0.
     */
    protected void scrollToPageIndex(int whichPage, int duration, boolean immediate) {
        int clampedPage = Math.max(0, Math.min(whichPage, getPageCount() - 1));
        int delta = getPageOffset(clampedPage) - mCurrentScrollX;
        startPageScroll(clampedPage, delta, duration, immediate);
    }

    /**
     * Releases slower than mSnapVelocity snap in a fixed 350 ms. Faster ones take a duration from
     * distance over velocity, with mMaxSnapVelocity as the smallest divisor. Example: half-screen
     * 540, delta 540 gives ratio 0.5, a sinusoidalEaseIn of 0 and an influence of 540; with a
     * divisor of 4500, 540/4500 × 800 rounds to 96, times 3 gives 288 ms.
     */
    protected void flingToPage(int page, int velocity) {
        int pageCount = getChildCount();
        page = Math.max(0, Math.min(page, pageCount - 1));
        int halfScreen = getViewportWidth() / 2;
        int delta = getPageOffset(page) - mCurrentScrollX;
        if (Math.abs(velocity) < mSnapVelocity) {
            snapToPage(page, 350);
        } else {
            float distanceRatio = Math.min(1.0F, Math.abs(delta) * 1.0F / (halfScreen * 2));
            float distanceInfluence = halfScreen * sinusoidalEaseIn(distanceRatio) + halfScreen;
            int absVelocity = Math.abs(velocity);
            int duration = Math.round(Math.abs(distanceInfluence / Math.max(mMaxSnapVelocity, absVelocity)) * 800.0F) * 3;
            animatePageScroll(page, delta, duration);
        }
    }

    protected void animatePageScroll(int page, int delta, int duration) {
        startPageScroll(page, delta, duration, false);
    }

    /**
     * Overscroll past an edge becomes at most 14% of the viewport width, shaped by the cubic ease;
     * the early return for zero also avoids dividing zero by zero. Example: width 1000 and
     * overScroll −500 give −0.5, an eased value of −0.875, and mOverScrollX of −122, while the
     * real scroll stays at 0.
     */
    protected void applyEdgeResistance(float overScroll) {
        int width = getViewportWidth();
        float f = overScroll / width;
        if (f == 0.0F) {
            return;
        }

        float num = f;
        num /= Math.abs(f);
        num *= sinusoidalEase(Math.abs(f));

        float resistanceFactor = 0.14F;
        if (Math.abs(num) >= 1.0F) {
            num /= Math.abs(num);
        }
        int overscroll = Math.round(num * resistanceFactor * width);
        if (overScroll < 0.0F) {
            mOverScrollX = overscroll;
            super.scrollTo(0, getScrollY());
        } else {
            mOverScrollX = mLastPageOffset + overscroll;
            super.scrollTo(mLastPageOffset, getScrollY());
        }
        invalidate();
    }

    protected void applyEdgeDrag(float overScroll) {
        applyEdgeResistance(overScroll);
    }

    /**
     * Doubles the drag beyond the edge and caps it at one viewport width: with width 1000, 300
     * pixels past the end give an overscroll of 600, and 700 pixels give 1000.
     */
    protected void applyDirectScrollDelta(float overScroll) {
        int width = getViewportWidth();
        float f = 2.0F * (overScroll / width);
        if (f == 0.0F) {
            return;
        }

        float num = f;
        if (Math.abs(f) >= 1.0F) {
            num /= Math.abs(num);
        }
        int overscroll = Math.round(num * width);
        if (overScroll < 0.0F) {
            mOverScrollX = overscroll;
            super.scrollTo(0, getScrollY());
        } else {
            mOverScrollX = mLastPageOffset + overscroll;
            super.scrollTo(mLastPageOffset, getScrollY());
        }
        invalidate();
    }

    /**
     * Inserts at index 0 with the full-screen flag, so onMeasure gives the view exact viewport or
     * padded sizes and onLayout does not shift it down by padding.
     */
    public void addFullScreenView(View child) {
        PagedViewLayoutParams lp = createLayoutParams();
        lp.isFullScreenPage = true;
        super.addView(child, 0, lp);
    }

    protected void relayoutPage(int page) {
        relayoutPages(page, false);
    }

    protected void relayoutAll() {
        relayoutPages(-1, false);
    }

    /**
     * Only after initialization. Stops the scroller and drops the pending page, lets the subclass
     * rebuild, remeasures at the current size, optionally moves to page (clamped to the last page;
     * −1 keeps the current page), marks every page dirty and rebinds the visible ones. A swipe in
     * progress is then snapped so it ends on a page.
     */
    protected void relayoutPages(int page, boolean immediate) {
        if (mInitialized) {
            if (mAllowPageLayout) {
                mScroller.forceFinished(true);
                mPendingPage = -1;
                updatePageLayout();
                measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
                if (page > -1) {
                    setCurrentPage(Math.min(getPageCount() - 1, page));
                }
                int pageCount = getChildCount();
                mDirtyPages.clear();
                for (int i = 0; i < pageCount; i++) {
                    mDirtyPages.add(true);
                }
                updateVisiblePages(mCurrentPage, immediate);
                requestLayout();
            }

            if (isPaging()) {
                snapToCurrentPage();
            }
        }
    }

    /**
     * The first pass unbinds pages outside the window around currentPage and marks them dirty; the
     * second binds dirty pages inside it. When the flag is true only the current page is bound,
     * and it alone receives true, leaving its neighbours dirty. Example: current 2 of 5 gives a
     * window of 1..3, and pages 0 and 4 are emptied. Each child must be a PageLayoutContainer.
     */
    protected void updateVisiblePages(int currentPage, boolean forceUpdateAssociatedDataForled) {
        if (mAllowPageLayout) {
            int pageCount = getChildCount();
            if (currentPage < pageCount) {
                int visiblePageBegin = getPreviousIndex(currentPage);
                int visiblePageEnd = getNextIndex(currentPage);
                for (int i = 0; i < pageCount; i++) {
                    PageLayoutContainer pageView = (PageLayoutContainer) getPageView(i);
                    if ((i < visiblePageBegin) || (i > visiblePageEnd)) {
                        if (pageView.getPageChildCount() > 0) {
                            pageView.removeAllViewsOnPage();
                        }
                        mDirtyPages.set(i, true);
                    }
                }

                for (int i = 0; i < pageCount; i++) {
                    if (((i == currentPage) || (!forceUpdateAssociatedDataForled)) &&
                            (visiblePageBegin <= i) && (i <= visiblePageEnd) && (Boolean) mDirtyPages.get(i)) {
                        bindPage(i, i == currentPage && forceUpdateAssociatedDataForled);
                        mDirtyPages.set(i, false);
                    }
                }
            }
        }
    }

    /**
     * Fills page index with content; updateVisiblePages calls it only for dirty pages in the
     * visible window.
     */
    public abstract void bindPage(int page, boolean forceUpdateAssociatedDataForled);

    /**
     * Rebuilds the page structure; relayoutPages calls it just before remeasuring.
     */
    public abstract void updatePageLayout();

    protected void updatePages(int currentPage) {
        updateVisiblePages(currentPage, false);
    }

    /**
     * Default bounds cover every page, [0, 0] when empty; clamping and hover targeting go through
     * this hook.
     */
    protected void getPageBounds(int bounds[]) {
        bounds[0] = 0;
        bounds[1] = Math.max(0, getChildCount() - 1);
    }

    View getPageView(int index) {
        return getChildAt(index);
    }

    void pageEndTransition() {
    }

    /**
     * Returns the index of the page that is the direct parent of child, so child is expected to be
     * content inside a page; a page itself, an unrelated view or null gives -1.
     */
    public int indexOfPage(View child) {
        if (child != null) {
            ViewParent expectedParent = child.getParent();
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                if (expectedParent == getPageView(i)) {
                    return i;
                }
            }
        }

        return -1;
    }

    protected boolean isPageVisible(View child) {
        return child.getAlpha() > 0.0F && child.getVisibility() == View.VISIBLE;
    }

    /**
     * Skipped while overscrolling so the end pages keep their alpha; otherwise alpha is 1 minus
     * the page's absolute scroll progress, so a progress of 0.25 gives 0.75.
     */
    protected void updateFadeAlpha(int offsetX) {
        boolean isOverscrolling = mOverScrollX < 0 || mOverScrollX > mLastPageOffset;
        if (mFadePages && !isOverscrolling) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != null) {
                    float scrollProgress = getPageScrollProgress(offsetX, child, i);
                    child.setAlpha(1.0F - Math.abs(scrollProgress));
                }
            }
            invalidate();
        }
    }

    /**
     * offsetX is the viewport centre in scroll terms; subtracting the page's centre and dividing
     * by width plus spacing gives progress. Example: viewport 1080, page 1080 wide at offset 1080,
     * no spacing, offsetX 1080 gives (1080 − 1620) / 1080 = −0.5. The result is clamped to
     * ±getMaxScrollProgress.
     */
    protected float getPageScrollProgress(int offsetX, View view, int page) {
        int mvOffset = getViewportWidth() / 2;
        int pageWidth = view.getMeasuredWidth() + mPageSpacing;
        float result = (offsetX - (mvOffset + getPageOffset(page))) / (pageWidth * 1.0F);
        return Math.max(Math.min(result, getMaxScrollProgress()), -getMaxScrollProgress());
    }

    /**
     * In right-to-left layout the first page has the larger offset, so the bounds swap to keep min
     * below max.
     */
    void updateScrollBounds() {
        getPageBounds(mPageRange);
        if (!isRtl()) {
            mMinScrollX = getPageOffset(mPageRange[0]);
            mMaxScrollX = getPageOffset(mPageRange[1]);
        } else {
            mMinScrollX = getPageOffset(mPageRange[1]);
            mMaxScrollX = getPageOffset(mPageRange[0]);
        }
    }

    protected float getMaxScrollProgress() {
        return 1.0F;
    }

    /**
     * Adds to mCurrentScrollX rather than the real scroll, so a drag continues from the logical
     * position while the real scroll is pinned at an edge.
     */
    @Override
    public void scrollBy(int dx, int dy) {
        scrollTo(mCurrentScrollX + dx, getScrollY() + dy);
    }

    /**
     * Records the logical x, then resolves it by region. Inside the range, the real and shown
     * scroll both equal x. Past an edge, OVER_TRUE_PAGE pins the real scroll at the edge and
     * passes the excess to applyEdgeDrag; the other mode moves half the excess, so x = −200
     * scrolls to −100 and a last offset of 4320 with x 4520 gives 4420. Past the last page,
     * overscroll needs mOverscrollEnabled.
     */
    @Override
    public void scrollTo(int x, int y) {
        if (mClampScroll) {
            x = Math.max(Math.min(x, mMaxScrollX), mMinScrollX);
        }
        boolean isRtl = isRtl();
        mCurrentScrollX = x;
        boolean isXBeforeFirstPage = isRtl ? x > mLastPageOffset : x < 0;
        boolean isXAfterLastPage = isRtl ? x < 0 : x > mLastPageOffset;
        if (isXBeforeFirstPage) {
            super.scrollTo(0, y);
            if (mOverscrollMode == OverscrollMode.OVER_TRUE_PAGE) {
                super.scrollTo(0, y);
                if (mOverscrollEnabled) {
                    if (isRtl) {
                        applyEdgeDrag(x - mLastPageOffset);
                    } else {
                        applyEdgeDrag(x);
                    }
                }
            } else {
                mOverScrollX = x / 2;
                super.scrollTo(mOverScrollX, y);
            }
        } else if (isXAfterLastPage) {
            super.scrollTo(mLastPageOffset, y);
            if (mOverscrollEnabled) {
                if (mOverscrollMode == OverscrollMode.OVER_TRUE_PAGE) {
                    super.scrollTo(mLastPageOffset, y);
                    if (mOverscrollEnabled) {
                        if (isRtl) {
                            applyEdgeDrag(x);
                        } else {
                            applyEdgeDrag(x - mLastPageOffset);
                        }
                    }
                } else {
                    mOverScrollX = mLastPageOffset + (x - mLastPageOffset) / 2;
                    super.scrollTo(mOverScrollX, y);
                }
            }
        } else {
            mOverScrollX = x;
            super.scrollTo(x, y);
        }
        mScrollPosition = x;
        mLastScrollTime = System.nanoTime() / 1000000000F;

        // During a reorder drag, the stored touch point is remapped after the scroll so the drag
        // view stays under the finger.
        if (isDragStarted(true)) {
            float xy[] = mapPointToChild(this, mTouchMapX, mTouchMapY);

            mLastTouchX = xy[0];
            mLastTouchY = xy[1];

            updateDragPosition();
        }
    }

    /**
     * Translation is the finger's movement since touch-down plus the scroll change since then,
     * corrected by how far the view's left edge differs from mDragStartX; finger +50 and scroll
     * +100 give +150 before that correction.
     */
    void updateDragPosition() {
        View dragView = mDragView;

        if (dragView != null) {
            final float offsetX = mLastTouchX - mDownX
                    + (getScrollX() - mDownScrollX)
                    + (mDragStartX - dragView.getLeft());
            final float offsetY = mLastTouchY - mDownY;
            dragView.setTranslationX(offsetX);
            dragView.setTranslationY(offsetY);
        }
    }

    /**
     * Steps from getNextPage, so calls during an animation from 1 to 2 continue to 3 instead of
     * going back to 2; nothing happens at the last page, or at the first page for
     * scrollToPreviousPage.
     */
    public void scrollToNextPage() {
        if (getNextPage() < getChildCount() - 1) {
            scrollToPageAnimated(getNextPage() + 1);
        }
    }

    public void scrollToPreviousPage() {
        if (getNextPage() > 0) {
            scrollToPageAnimated(getNextPage() - 1);
        }
    }

    protected int getFirstChildLeft() {
        return mFirstChildLeft;
    }

    /**
     * While the scroller runs, its x is divided by scaleX when clamping; this undoes the scale
     * that the clamped fling in onTouchEvent multiplied in. mOverScrollX is compared as well, so
     * an overscrolled position is reapplied. When it stops with a page pending, the page is
     * committed, listeners notified, pages rebound if flagged, and paging ends only if no touch is
     * active. Returns true when work was done.
     */
    protected boolean advanceScroll() {
        boolean result = false;
        if (mScroller.computeScrollOffset()) {
            if ((getScrollX() != mScroller.getCurrX()) || (getScrollY() != mScroller.getCurrY()) || (mOverScrollX != mScroller.getCurrX())) {
                float scaleX = 1.0F;
                if (mClampScroll) {
                    scaleX = getScaleX();
                }
                float f = 1.0F / scaleX;
                scrollTo((int) (f * (float) mScroller.getCurrX()), mScroller.getCurrY());
            }
            invalidate();
            result = true;
        } else if (mPendingPage != -1) {
            sendAccessibilityPageEvent();
            mCurrentPage = Math.max(0, Math.min(mPendingPage, getPageCount() - 1));
            mPendingPage = -1;
            notifyPageSwitchListeners();
            if (mNotifyPageChanged) {
                updatePages(mCurrentPage);
                mNotifyPageChanged = false;
            }
            if (mTouchState == TOUCH_STATE_REST) {
                endPaging();
            }
            decrementPendingAnimations();
            if (((AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE)).isEnabled()) {
                announceForAccessibility(getCurrentPageDescription());
            }
            result = true;
        }
        return result;
    }

    /**
     * The listener gets the committed page, while the page indicator gets the target page, and
     * only outside a reorder drag.
     */
    protected void notifyPageSwitchListeners() {
        if (mPageSwitchListener != null) {
            mPageSwitchListener.onPageSwitch(getPageView(mCurrentPage), mCurrentPage);
        }

        if (mPageIndicator != null && !isDragStarted(false)) {
            mPageIndicator.setActiveMarker(getNextPage());
        }
    }

    @Override
    public void addFocusables(ArrayList view, int direction, int focusableMode) {
        if (mCurrentPage >= 0 && mCurrentPage < getPageCount()) {
            getPageView(mCurrentPage).addFocusables(view, direction, focusableMode);
        }
        if (direction == View.FOCUS_LEFT) {
            if (mCurrentPage > 0) {
                Log.d("PagedView", "addFocusables(mcurrentPage) = " + mCurrentPage);
                if (getPageView(mCurrentPage - 1) != null) {
                    getPageView(mCurrentPage - 1).addFocusables(view, direction, focusableMode);
                }

            }
        } else if (direction == View.FOCUS_RIGHT) {
            Log.d("PagedView", "addFocusables(mcurrentPage) = " + mCurrentPage);
            if (mCurrentPage < getPageCount() - 1) {
                if (getPageView(mCurrentPage + 1) != null) {
                    getPageView(mCurrentPage + 1).addFocusables(view, direction, focusableMode);
                }
            }
        }
    }

    @Override
    public void focusableViewAvailable(View v) {
        View focusableChildPage = getPageView(mCurrentPage);
        View oldV;
        for (oldV = v; oldV != focusableChildPage; oldV = (View) oldV.getParent()) {
            if (oldV == this || !(oldV.getParent() instanceof View)) {
                return;
            }
        }

        super.focusableViewAvailable(v);
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_SCROLL: {
                boolean isRtl = isRtl();
                float vscroll;
                float hscroll;
                if ((event.getMetaState() & KeyEvent.META_SHIFT_ON) != 0) {
                    vscroll = 0;
                    hscroll = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
                } else {
                    vscroll = -event.getAxisValue(MotionEvent.AXIS_VSCROLL);
                    hscroll = event.getAxisValue(MotionEvent.AXIS_HSCROLL);
                }
                if (hscroll != 0 || vscroll != 0) {
                    boolean scrollRight =
                        (isRtl) ? (hscroll < 0 || vscroll < 0) : (hscroll > 0 || vscroll > 0);
                    if (scrollRight) {
                        scrollToNextPage();
                    } else {
                        scrollToPreviousPage();
                    }
                    return true;
                }
            }
            }
        }
        return super.onGenericMotionEvent(event);
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setScrollable(true);
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setScrollable(getPageCount() > 1);
        if (getCurrentPage() < getPageCount() - 1) {
            info.addAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD);
        }
        if (getCurrentPage() > 0) {
            info.addAction(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        addVelocityMovement(ev);

        if (getChildCount() <= 0) {
            return super.onInterceptTouchEvent(ev);
        }

        int action = ev.getAction();
        if (action == MotionEvent.ACTION_MOVE &&
                mTouchState == TOUCH_STATE_X_DRAGGING) {
            return true;
        }

        switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_MOVE: {
            if (mActivePointerId != -1) {
                determineScrollingStart(ev);
            }
            break;
        }

        case MotionEvent.ACTION_DOWN: {
            final float x = ev.getX();
            final float y = ev.getY();
            // Remember location of down touch
            mLastTouchX = mDownX = x;
            mLastTouchY = mDownY = y;
            mDownScrollX = getScrollX();

            float[] p = mapPointFromChild(this, x, y);
            mTouchMapX = p[0];
            mTouchMapY = p[1];

            mTouchXResidual = 0;
            mTotalMotion = 0;
            mActivePointerId = ev.getPointerId(0);

            // A touch-down while the scroller still has distance left, inside the widened
            // viewport, catches the scroll and claims the gesture as a drag at once; otherwise the
            // scroller is stopped and the touch goes to the pages.
            final int xDist = Math.abs(mScroller.getFinalX() - mScroller.getCurrX());
            final boolean finishedScrolling = (mScroller.isFinished() || xDist == 0);
            if (finishedScrolling) {
                mTouchState = TOUCH_STATE_REST;
                mScroller.abortAnimation();
            } else if (isPointInViewport((int) mDownX, (int) mDownY)) {
                mTouchState = TOUCH_STATE_X_DRAGGING;
            } else {
                mTouchState = TOUCH_STATE_REST;
            }
            break;
        }

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            resetTouchState();
            break;

        case MotionEvent.ACTION_POINTER_UP:
            handlePointerUp(ev);
            releaseVelocityTracker();
            break;
        }

        // Returning true on any state other than REST sends the rest of the gesture to
        // onTouchEvent.
        return mTouchState != TOUCH_STATE_REST;
    }

    /**
     * With requireReorderState, the reorder flag counts only while the touch state is REORDERING;
     * without it, the flag alone decides.
     */
    boolean isDragStarted(boolean requireReorderState) {
        boolean retVal = mReorderingStarted;
        if (requireReorderState) {
            retVal = mTouchState == TOUCH_STATE_REORDERING & retVal;
        }
        return retVal;
    }

    protected void endReordering() {
        mReorderingStarted = false;
    }

    /**
     * Applies the child's transform and then its position, converting child-local coordinates to
     * its parent's. The result is the shared mTempPoint, so it must be read before the next
     * mapping call.
     */
    float[] mapPointFromChild(View child, float x, float y) {
        mTempPoint[0] = x;
        mTempPoint[1] = y;
        child.getMatrix().mapPoints(mTempPoint);
        mTempPoint[0] += child.getLeft();
        mTempPoint[1] += child.getTop();
        return mTempPoint;
    }

    /**
     * Reverses mapPointFromChild by removing the position and applying the inverted transform,
     * writing into the same shared array.
     */
    float[] mapPointToChild(View child, float x, float y) {
        mTempPoint[0] = x - child.getLeft();
        mTempPoint[1] = y - child.getTop();
        child.getMatrix().invert(mInverseMatrix);
        mInverseMatrix.mapPoints(mTempPoint);
        return mTempPoint;
    }

    @Override
    public boolean dispatchUnhandledMove(View focused, int direction) {
        if (direction == View.FOCUS_LEFT) {
            if (getCurrentPage() > 0) {
                scrollToPageAnimated(getCurrentPage() - 1);
                return true;
            }
        } else if (direction == View.FOCUS_RIGHT) {
            if (getCurrentPage() < getPageCount() - 1) {
                scrollToPageAnimated(getCurrentPage() + 1);
                return true;
            }
        }

        return super.dispatchUnhandledMove(focused, direction);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        super.onTouchEvent(ev);

        if (getChildCount() <= 0) {
            return super.onTouchEvent(ev);
        }
        addVelocityMovement(ev);
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN: {
            if (!mScroller.isFinished()) {
                mScroller.abortAnimation();
            }
            // Remember where the motion event started
            mDownX = ev.getX();
            mLastTouchY = mDownY = ev.getY();
            mDownScrollX = getScrollX();
            mLastTouchX = mDownX;

            float[] p = mapPointFromChild(this, mLastTouchX, mLastTouchY);

            mTouchMapX = p[0];
            mTouchMapY = p[1];
            mTouchXResidual = 0;
            mTotalMotion = 0;
            mActivePointerId = ev.getPointerId(0);

            if (mTouchState == TOUCH_STATE_X_DRAGGING) {
                beginPaging();
            }
            break;
        }

        case MotionEvent.ACTION_MOVE: {
            if (mTouchState == TOUCH_STATE_X_DRAGGING) {
                int pointerIndex = ev.findPointerIndex(mActivePointerId);
                if (pointerIndex != -1) {
                    float x = ev.getX(pointerIndex);
                    // Adds the residual so that fractions add up: last 100, residual 0.4 and x
                    // 96.9 give 3.5, which scrolls 3 and keeps 0.5. Moves under one pixel do not
                    // scroll.
                    float deltaX = mLastTouchX + mTouchXResidual - x;

                    mTotalMotion += Math.abs(deltaX);

                    if (Math.abs(deltaX) >= 1.0f) {
                        mScrollPosition += deltaX;
                        mLastScrollTime = System.nanoTime() / 1000000000f;
                        if (!mUseInvalidateOnly) {
                            scrollBy((int) deltaX, 0);
                        } else {
                            invalidate();
                        }
                        mLastTouchX = x;
                        mTouchXResidual = deltaX - (int) deltaX;
                    } else {
                        awakenScrollBars();
                    }
                }
            } else if (mTouchState == TOUCH_STATE_REORDERING) {
                mLastTouchX = ev.getX();
                mLastTouchY = ev.getY();

                float[] p = mapPointFromChild(this, mLastTouchX, mLastTouchY);
                mTouchMapX = p[0];
                mTouchMapY = p[1];
                updateDragPosition();

                int relativeIndex = indexOfChild(mDragView);
                boolean isDragOnDeletePos = isPointInDeleteTarget((int) mTouchMapX, (int) mTouchMapY);
                onDragOverPage(relativeIndex, isDragOnDeletePos);

                int nearestIndex = getNearestHoverOverPageIndex();
                // The pending hover is cancelled when the nearest page is the dragged page itself
                // or the finger is over the delete target; a new one is scheduled mHoverDelay
                // later only for an in-bounds page not already targeted, and only once scrolling
                // has stopped.
                if (nearestIndex <= -1 || nearestIndex == indexOfChild(mDragView) || isDragOnDeletePos) {
                    removeCallbacks(mPendingHoverRunnable);
                    mHoverPage = -1;
                } else {
                    mPageRange[0] = 0;
                    mPageRange[1] = getPageCount() - 1;
                    getPageBounds(mPageRange);
                    final boolean isInBound = (nearestIndex >= mPageRange[0] && nearestIndex <= mPageRange[1]);
                    if (isInBound && nearestIndex != mHoverPage && mScroller.isFinished()) {
                        mHoverPage = nearestIndex;
                        mPendingHoverRunnable = new HoverPageRunnable(this, nearestIndex, relativeIndex);
                        postDelayed(mPendingHoverRunnable, mHoverDelay);
                    }
                }
            } else {
                determineScrollingStart(ev);
            }
            break;
        }

        case MotionEvent.ACTION_UP:
            if (mTouchState == TOUCH_STATE_X_DRAGGING) {
                final int activePointerId = mActivePointerId;
                final int pointerIndex = ev.findPointerIndex(activePointerId);
                final float x = ev.getX(pointerIndex);
                final VelocityTracker velocityTracker = mVelocityTracker;
                // Velocity is in pixels per second, capped at the system maximum. A move is
                // significant above 14% of the page width (151 pixels for 1080), and a fling needs
                // more than 25 pixels of total motion and speed above mFlingVelocityMin.
                velocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                int velocityX = (int) velocityTracker.getXVelocity(activePointerId);
                final int deltaX = (int) (x - mDownX);
                final int pageWidth = getPageView(mCurrentPage).getMeasuredWidth();
                boolean isSignificantMove = Math.abs(deltaX) > pageWidth * 0.14f;
                mTotalMotion += Math.abs(mLastTouchX + mTouchXResidual - x);
                boolean isFling = mTotalMotion > 25 && Math.abs(velocityX) > mFlingVelocityMin;
                if (!mClampScroll) {
                    boolean returnToOriginalPage = false;
                    // A drag of more than a third of a page that is flung back the other way
                    // returns to the starting page.
                    if (Math.abs(deltaX) > pageWidth * 0.33f && Math.signum(velocityX) != Math.signum(deltaX) && isFling) {
                        returnToOriginalPage = true;
                    }
                    boolean isRtl = isRtl();
                    boolean isDeltaLeft = isRtl ? deltaX > 0 : deltaX < 0;
                    boolean isVelocityLeft = isRtl ? velocityX > 0 : velocityX < 0;
                    // In left-to-right layout, moving the finger right goes to the previous page:
                    // a slow 200-pixel move right on a 1080-pixel page picks page − 1. At either
                    // end it snaps back.
                    if ((isSignificantMove && !isDeltaLeft && !isFling) || (isFling && !isVelocityLeft)) {
                        if (mCurrentPage > 0) {
                            flingToPage(returnToOriginalPage ? mCurrentPage : mCurrentPage - 1, velocityX);
                        } else {
                            snapToCurrentPage();
                        }
                    } else if ((isSignificantMove && isDeltaLeft && !isFling) || (isFling && isVelocityLeft)) {
                        if (mCurrentPage < getChildCount() - 1) {
                            flingToPage(returnToOriginalPage ? mCurrentPage : mCurrentPage + 1, velocityX);
                        } else {
                            snapToCurrentPage();
                        }
                    } else {
                        snapToCurrentPage();
                    }
                } else if (mTouchState == TOUCH_STATE_PREV_PAGE) {
                    int finalPage = Math.max(0, mCurrentPage - 1);
                    if (finalPage != mCurrentPage) {
                        scrollToPageAnimated(finalPage);
                    } else {
                        snapToCurrentPage();
                    }
                } else {
                    // With clamped scrolling, the release becomes a free fling in scaled
                    // coordinates with no limits; scrollTo applies the clamp as advanceScroll
                    // feeds positions back.
                    if (!mScroller.isFinished()) {
                        mScroller.abortAnimation();
                    }
                    float f = getScaleX();
                    int xpos = (int) (f * getScrollX());
                    mScroller.fling(xpos, getScrollY(), (int) (-velocityX * f), 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
                    invalidate();
                }
            } else if (mTouchState == TOUCH_STATE_NEXT_PAGE) {
                int finalPage = Math.min(getChildCount() - 1, mCurrentPage + 1);
                if (finalPage != mCurrentPage) {
                    scrollToPageAnimated(finalPage);
                } else {
                    snapToCurrentPage();
                }
            } else if (mTouchState == TOUCH_STATE_REORDERING) {
                // A reorder drop takes the final position; a drop on the delete target removes the
                // view, and any other drop settles through resetTouchState.
                mLastTouchX = ev.getX();
                mLastTouchY = ev.getY();

                float[] p = mapPointFromChild(this, mLastTouchX, mLastTouchY);
                mTouchMapX = p[0];
                mTouchMapY = p[1];

                updateDragPosition();
                if (isPointInDeleteTarget((int) mTouchMapX, (int) mTouchMapY)) {
                    animateDragViewOut();
                }
            } else if (!mLongPressTriggered) {
                // A release with no drag, reorder or fired long press counts as a tap.
                onClickOnPage(ev);
            }

            removeCallbacks(mPendingHoverRunnable);
            resetTouchState();
            break;

        case MotionEvent.ACTION_CANCEL:
            // A cancelled drag snaps to the nearest page so the view never rests between pages.
            if (mTouchState == TOUCH_STATE_X_DRAGGING) {
                snapToCurrentPage();
            }

            // As on release, a pending hover cannot fire after the drag ends.
            removeCallbacks(mPendingHoverRunnable);
            resetTouchState();
            break;

        case MotionEvent.ACTION_POINTER_UP:
            handlePointerUp(ev);
            releaseVelocityTracker();
            break;

        }

        return true;
    }

    /**
     * The context must be a Launcher; the cast throws for any other.
     */
    protected void onClickOnPage(MotionEvent ev) {
        ((Launcher) getContext()).onClick(this);
    }

    @Override
    public boolean performLongClick() {
        mLongPressTriggered = true;
        return super.performLongClick();
    }

    @Override
    public void sendAccessibilityEvent(int eventType) {
        if (eventType != AccessibilityEvent.TYPE_VIEW_SCROLLED) {
            super.sendAccessibilityEvent(eventType);
        }
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        // Focus goes to the target page while a scroll animation is running, not to the page being
        // left.
        View viewPage = getPageView((mPendingPage != -1) ? mPendingPage : mCurrentPage);
        if (viewPage != null) {
            return viewPage.requestFocus(direction, previouslyFocusedRect);
        }
        return false;
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        int page = mapPageIndex(indexOfChild(child));
        if (page >= 0 && page != getCurrentPage() && !isInTouchMode()) {
            scrollToPageAnimated(page);
        }
    }

    protected String getCurrentPageDescription() {
        // Uses the one-based target page and the page count, so page index 2 of 5 formats as 3 and
        // 5.
        return String.format(getContext().getString(R.string.default_scroll_format), getNextPage() + 1, getChildCount());
    }

    protected String getPageIndicatorDescription() {
        return getCurrentPageDescription();
    }

    protected View.OnClickListener getPageIndicatorClickListener() {
        return null;
    }

    @Override
    public boolean performAccessibilityAction(int action, Bundle args) {
        if (super.performAccessibilityAction(action, args)) {
            return true;
        }
        switch (action) {
        case AccessibilityNodeInfo.ACTION_SCROLL_FORWARD: {
            if (getCurrentPage() < getPageCount() - 1) {
                scrollToNextPage();
                return true;
            }
        } break;
        case AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD: {
            if (getCurrentPage() > 0) {
                scrollToPreviousPage();
                return true;
            }
        } break;
        }
        return false;
    }

    @Override
    public boolean requestChildRectangleOnScreen(View child, Rect rectangle, boolean immediate) {
        int page = mapPageIndex(indexOfChild(child));
        boolean scrollAdjusted = false;
        if (mCurrentPage != page || !mScroller.isFinished()) {
            scrollToPageAnimated(page);
            scrollAdjusted = true;
        }
        return scrollAdjusted;
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        if (disallowIntercept) {
            getPageView(mCurrentPage).cancelLongPress();
        }
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    protected boolean shouldAttachIndicator() {
        return true;
    }

    /**
     * Searches the parent only until an indicator is found, then links it to this view and routes
     * its clicks through IndicatorClickListener.
     */
    public void attachMzPageIndicator() {
        if (shouldAttachIndicator() && mMzPageIndicator == null) {
            ViewGroup parent = (ViewGroup) getParent();
            if (parent != null) {
                mMzPageIndicator = (MzIconPageIndicator) parent.findViewById(R.id.icon_page_indicator);
                if (mMzPageIndicator != null) {
                    mMzPageIndicator.setPagedView(this);
                    mMzPageIndicator.setOnClickListener(new IndicatorClickListener(this));
                }
            }
        }
    }

    public MzIconPageIndicator getMzPageIndicator() {
        return mMzPageIndicator;
    }

    protected void cancelIndicatorAnimation() {
        if (mIndicatorAnimator != null) {
            mIndicatorAnimator.cancel();
        }
    }

    /**
     * Sets the pending flags before the early return, so refreshScrollingIndicator shows the
     * indicator later, immediately, once a second page exists. Otherwise it cancels any fade and
     * shows it at full opacity at once or over 150 ms.
     */
    protected void showScrollingIndicator(boolean immediately) {
        mShowIndicatorPending = true;
        mShowIndicatorWhenReady = true;
        if (getChildCount() <= 1 || !hasScrollingIndicator()) {
            return;
        }
        mShowIndicatorPending = false;
        getScrollingIndicator();
        if (mScrollingIndicator != null) {
            updateScrollingIndicator();
            mScrollingIndicator.setVisibility(View.VISIBLE);
            mScrollingIndicatorDivider.setVisibility(VISIBLE);
            cancelIndicatorAnimation();
            if (immediately || mSkipIndicatorAnimation) {
                mScrollingIndicator.setAlpha(1f);
            } else {
                mIndicatorAnimator = AnimatorUtils.ofFloat(mScrollingIndicator, "alpha", new float[] {
                        1f
                                 });
                mIndicatorAnimator.setDuration(150L);
                mIndicatorAnimator.start();
            }
        }
    }

    /**
     * Fades to 30% opacity over 650 ms, or sets it at once, rather than hiding the indicator
     * fully; nothing happens with fewer than two pages.
     */
    protected void hideScrollingIndicator(boolean immediately) {
        if (getChildCount() <= 1 || !hasScrollingIndicator()) {
            return;
        }
        getScrollingIndicator();
        if (mScrollingIndicator != null) {
            updateScrollingIndicator();
            cancelIndicatorAnimation();
            if (immediately || mSkipIndicatorAnimation) {
                mScrollingIndicator.setAlpha(0.3f);
            } else {
                mIndicatorAnimator = AnimatorUtils.ofFloat(mScrollingIndicator, "alpha", new float[] {
                        0.3f
                                 });
                mIndicatorAnimator.setDuration(650L);
                mIndicatorAnimator.addListener(new IndicatorFadeListener(this));
                mIndicatorAnimator.start();
            }
        }
    }

    /**
     * Repositions the thumb and replays a show that was requested while there were too few pages.
     */
    public void refreshScrollingIndicator() {
        if (getChildCount() > 1 && hasScrollingIndicator()) {
            getScrollingIndicator();
            if (mScrollingIndicator != null) {
                updateScrollingIndicator();
            }
            if (mShowIndicatorPending) {
                showScrollingIndicator(mShowIndicatorWhenReady);
            }
        }
    }

    /**
     * Each call cancels the queued hide, shows the indicator (instantly when the argument is
     * false, with a fade when true) and queues the hide 650 ms later, so repeated calls keep it
     * visible.
     */
    protected void hideIndicatorDelayed(boolean immediately) {
        removeCallbacks(mHideIndicatorRunnable);
        showScrollingIndicator(!immediately);
        postDelayed(mHideIndicatorRunnable, 650L);
    }

    protected boolean hasScrollingIndicator() {
        return true;
    }

    protected boolean usesFixedIndicatorWidth() {
        return true;
    }

    protected void onDragOverPage(int page, boolean isDragOnDeletePos) {
    }

    int getViewportHeight() {
        return mViewport.height();
    }

    int getViewportWidth() {
        return mViewport.width();
    }

    /**
     * Centres the viewport in the measured width; a measured width of 1620 with a 1080 viewport
     * gives 270.
     */
    int getViewportOffsetX() {
        return (getMeasuredWidth() - getViewportWidth()) / 2;
    }

    int getViewportOffsetY() {
        return (getMeasuredHeight() - getViewportHeight()) / 2;
    }

    /**
     * Page left edge relative to the viewport; out-of-range indices give 0.
     */
    protected int getPageLeftOffset(int whichPage) {
        return (whichPage >= 0 && whichPage <= (getChildCount() - 1)) ? (getPageView(whichPage).getLeft() - getViewportOffsetX()) : 0;
    }

    /**
     * Gives 0 for any index outside the table, including every index before the first layout.
     */
    public int getPageOffset(int index) {
        if (mPageOffsets != null && index < mPageOffsets.length && index >= 0)
            return mPageOffsets[index];
         else
            return 0;
    }

    /**
     * Distance of the child's current x, translation included, from the x at which it would be
     * centred in the viewport for its offset.
     */
    public int getPageCenterOffset(int index) {
        if (mPageOffsets != null && index < mPageOffsets.length && index >= 0) {
            View child = this.getChildAt(index);
            int center = (getViewportWidth() - child.getMeasuredWidth()) / 2
                    + mPageOffsets[index] + getViewportOffsetX();
            return (int) (child.getX() - center);
        } else {
            return 0;
        }
    }

    /**
     * The viewport offset appears on both sides and cancels. Ties go to the lower index because
     * the test is strict, and no pages gives -1.
     */
    int getPageNearestToCenterOfScreen() {
        int minDistanceFromScreenCenter = Integer.MAX_VALUE;
        int minDistanceFromScreenCenterIndex = -1;
        int screenCenter = getViewportOffsetX() + getScrollX() + getViewportWidth() / 2;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View layout = getPageView(i);
            int childWidth = layout.getMeasuredWidth();
            int halfChildWidth = childWidth / 2;
            int childCenter = getViewportOffsetX() + getPageLeftOffset(i) + halfChildWidth;
            int distanceFromScreenCenter = Math.abs(childCenter - screenCenter);
            if (distanceFromScreenCenter < minDistanceFromScreenCenter) {
                minDistanceFromScreenCenter = distanceFromScreenCenter;
                minDistanceFromScreenCenterIndex = i;
            }
        }
        return minDistanceFromScreenCenterIndex;
    }

    /**
     * Compares the drag view's translated centre with each in-bounds page's laid-out centre.
     * Returns the drag view's own index if no page is closer, and -1 with no drag view.
     */
    int getNearestHoverOverPageIndex() {
        if (mDragView != null) {
            int dragX = (int) (mDragView.getLeft() + mDragView.getMeasuredWidth() / 2 + mDragView.getTranslationX());
            getPageBounds(mPageRange);
            int minDistance = Integer.MAX_VALUE;
            int minIndex = indexOfChild(mDragView);
            for (int i = mPageRange[0]; i <= mPageRange[1]; i++) {
                View page = getPageView(i);
                int pageX = page.getLeft() + page.getMeasuredWidth() / 2;
                int distance = Math.abs(dragX - pageX);
                if (distance < minDistance) {
                    minIndex = i;
                    minDistance = distance;
                }
            }
            return minIndex;
        }
        return -1;
    }

    int getCurrentPage() {
        return mCurrentPage;
    }

    int getNextPage() {
        return mPendingPage != -1 ? mPendingPage : mCurrentPage;
    }

    public int getNormalChildHeight() {
        return mNormalChildHeight;
    }

    /**
     * Any running animation is cancelled and its target dropped even with no pages; with pages,
     * the clamped page is jumped to without animation.
     */
    void setCurrentPage(int currentPage) {
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
            mPendingPage = -1;
        }
        if (getChildCount() == 0) {
            return;
        }
        mNeedsRedraw = true;
        mCurrentPage = Math.max(0, Math.min(currentPage, getPageCount() - 1));
        updateCurrentPageScroll();
        notifyPageSwitchListeners();
        invalidate();
        setIndicatorCurrentPage(mCurrentPage);
    }

    void setRestorePage(int restorePage) {
        mRestorePage = restorePage;
    }

    /**
     * Leaves the scroller finished at the new x, so a later touch-down or startScroll starts from
     * the correct place.
     */
    protected void updateCurrentPageScroll() {
        int offset;
        if (mCurrentPage >= 0 && mCurrentPage < getPageCount()) {
            offset = getPageOffset(mCurrentPage);
        } else {
            offset = 0;
        }
        scrollTo(offset, 0);
        mScroller.setFinalX(offset);
        mScroller.forceFinished(true);
    }

    void forceFinishScroller() {
        mScroller.forceFinished(true);
    }

    /**
     * Uses the page nearest the centre rather than mCurrentPage, so a partial drag settles on
     * whichever page is mostly visible.
     */
    protected void snapToCurrentPage() {
        snapToPage(getPageNearestToCenterOfScreen(), 350);
    }

    // Returns the dragged page to its resting place and scale.
    void animateDragViewToOrigin() {
        // Runs for mRestoreDuration (200 ms) and clears translation and scale, with
        // DragViewRestoreListener notified when it ends.
        if (mDragView != null) {
            AnimatorSet anim = new AnimatorSet();
            anim.setDuration(mRestoreDuration);
            anim.playTogether(ObjectAnimator.ofFloat(mDragView, "translationX", new float[] {0.0F}),
                    ObjectAnimator.ofFloat(mDragView, "translationY", new float[] {0.0F}),
                    ObjectAnimator.ofFloat(mDragView, "scaleX", new float[] {1.0F}),
                    ObjectAnimator.ofFloat(mDragView, "scaleY", new float[] {1.0F}));
            anim.addListener(new DragViewRestoreListener(this));
            anim.start();
        }
    }

    /**
     * Runs once per pending flag; if the drag view is animating out the flag is still cleared but
     * nothing runs. Otherwise the settle task runs after mAnimationSteps decrements, one of which
     * comes when the snap's scroll completes in advanceScroll. The zero duration becomes one
     * millisecond per pixel in startPageScroll.
     */
    void completePendingSettle() {
        if (mPendingSettle) {
            mPendingSettle = false;
            SettleCompleteRunnable settleRunnable = new SettleCompleteRunnable(this);
            if (!mIsAnimatingOut) {
                mPendingAnimationEnd = new PendingAnimationEndRunnable(this, settleRunnable);
                mPendingAnimationCount = mAnimationSteps;
                snapToPage(indexOfChild(mDragView), 0);
                animateDragViewToOrigin();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Work posted to this view or its indicator stops with it.
        removeCallbacks(mHideIndicatorRunnable);
        removeCallbacks(mPendingHoverRunnable);
        cancelIndicatorAnimation();
        // The page indicator is dropped too, so later page changes don't reach it.
        mPageIndicator = null;
    }

    /**
     * Gates onMeasure, onLayout and relayoutPages, which fall back or do nothing until it is
     * called.
     */
    protected void markInitialized() {
        mInitialized = true;
    }

    protected boolean isInitialized() {
        return mInitialized;
    }

    /**
     * Called before a page is removed, while its index is still valid; an index of -1 is passed on
     * when the view isn't found.
     */
    public void notifyPageChanged(int index) {
        if (mPageIndicator != null && !isDragStarted(false)) {
            mPageIndicator.removeMarker(index, mIndicatorAnimate);
        }
        if (mMzPageIndicator != null)
            updateIndicatorPage(index);
    }

    protected void updateIndicatorPage(int pageIndex) {
        if (getMzPageIndicator() != null)
            getMzPageIndicator().removePage(pageIndex);
    }

    protected void setIndicatorCurrentPage(int pageIndex) {
        if (getMzPageIndicator() != null)
            getMzPageIndicator().setCurrentPage(pageIndex);
    }

    protected void resetIndicatorActive() {
        if (getMzPageIndicator() != null)
            getMzPageIndicator().setHighlightedPage(-1);
    }

    PageIndicator getPageIndicator() {
        return null;
    }

    /**
     * Sends the current page to the new listener at once, so it never waits for the next page
     * change.
     */
    public void setPageSwitchListener(PageSwitchListener pageSwitchListener) {
        mPageSwitchListener = pageSwitchListener;
        if (mPageSwitchListener != null) {
            mPageSwitchListener.onPageSwitch(getPageView(mCurrentPage), mCurrentPage);
        }
    }

    public void setAllowLongPress(boolean allowLongPress) {
        mAllowLongPress = allowLongPress;
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener listener) {
        mLongClickListener = listener;
        int pageCount = getPageCount();
        for (int i = 0; i < pageCount; i++) {
            getPageView(i).setOnLongClickListener(listener);
        }
        super.setOnLongClickListener(listener);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int offsetX = mOverScrollX + getViewportWidth() / 2;
        if (offsetX != mLastDrawOffset || mNeedsRedraw) {
            mNeedsRedraw = false;
            updateFadeAlpha(offsetX);
            mLastDrawOffset = offsetX;
        }

        final int pageCount = getChildCount();
        if (pageCount > 0) {
            computeVisiblePageRange(mPageRange);
            final int firstPage = mPageRange[0];
            final int lastPage = mPageRange[1];

            if (firstPage != -1 && lastPage != -1) {
                final long drawingTime = getDrawingTime();
                canvas.save();
                canvas.clipRect(getScrollX(), getScrollY(), getScrollX() + getRight() - getLeft(),
                        getScrollY() + getBottom() - getTop());
                for (int i = pageCount - 1; i >= 0; i--) {
                    final View v = getPageView(i);
                    if (v == mDragView) continue;
                    if (mForceDrawAll ||
                            ((firstPage <= i) && (i <= lastPage) && isPageVisible(v))) {
                        drawChild(canvas, v, drawingTime);
                    }
                }

                // Draw the dragged page on top of the others
                if (mDragView != null) {
                    drawChild(canvas, mDragView, drawingTime);
                }
                mForceDrawAll = false;
                canvas.restore();
            }
        }
    }

    public void setPageSpacing(int pageSpacing) {
        mPageSpacing = pageSpacing;
        requestLayout();
    }

    /**
     * Enlarges the measured size on the next measure so that the view, scaled down to minScale,
     * still covers the screen.
     */
    public void setMinScale(float minScale) {
        mMinScale = minScale;
        mUsesMinScale = true;
        requestLayout();
    }

    @Override
    public void setScaleX(float scaleX) {
        super.setScaleX(scaleX);
        if (isDragStarted(true)) {
            float xy[] = mapPointToChild(this, mTouchMapX, mTouchMapY);
            mLastTouchX = xy[0];
            mLastTouchY = xy[1];
            updateDragPosition();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mInitialized && getChildCount() != 0) {
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int screenWidth = Math.max(metrics.widthPixels, metrics.heightPixels + mPadding.top + mPadding.bottom);

            int scaledWidthSize;
            int scaledHeightSize;
            if (mUsesMinScale) {
                int parentWidthSize = (int) (1.5F * screenWidth);
                if (this instanceof ScalablePagedView) {
                    scaledWidthSize = (int) (parentWidthSize / mMinScale);
                    scaledHeightSize = heightSize;
                } else {
                    scaledWidthSize = (int) (parentWidthSize / mMinScale);
                    scaledHeightSize = (int) (screenWidth / mMinScale);
                }
            } else {
                scaledWidthSize = widthSize;
                scaledHeightSize = heightSize;
            }
            mViewport.set(0, 0, widthSize, heightSize);
            if ((widthMode == MeasureSpec.UNSPECIFIED) || (heightMode == MeasureSpec.UNSPECIFIED)) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }
            if (widthSize <= 0 || heightSize <= 0) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }
            int verticalPadding = getPaddingTop() + getPaddingBottom();
            int horizontalPadding = getPaddingLeft() + getPaddingRight();
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = getPageView(i);
                if (view.getVisibility() != GONE) {
                    PagedViewLayoutParams lp = (PagedViewLayoutParams) view.getLayoutParams();
                    int childWidthMode;
                    int childHeightMode;
                    int contentWidth;
                    int contentHeight;
                    // Normal pages get WRAP_CONTENT as AT_MOST and anything else as EXACTLY,
                    // within the padded area, and their height is recorded as mNormalChildHeight.
                    if (!lp.isFullScreenPage) {
                        childWidthMode = lp.width == LayoutParams.WRAP_CONTENT ?
                                MeasureSpec.AT_MOST : MeasureSpec.EXACTLY;
                        childHeightMode = lp.height == LayoutParams.WRAP_CONTENT ?
                                MeasureSpec.AT_MOST : MeasureSpec.EXACTLY;
                        contentWidth = widthSize - horizontalPadding;
                        contentHeight = heightSize - verticalPadding - mPadding.top - mPadding.bottom;
                        mNormalChildHeight = contentHeight;
                    } else {
                        childWidthMode = MeasureSpec.EXACTLY;
                        childHeightMode = MeasureSpec.EXACTLY;
                        if (mUsesMinScale) {
                            contentWidth = getViewportWidth();
                            contentHeight = getViewportHeight();
                        } else {
                            contentWidth = widthSize - getPaddingLeft() - getPaddingRight();
                            contentHeight = heightSize - getPaddingTop() - getPaddingBottom();
                        }
                    }

                    int childWidthMeasureSpec =
                        MeasureSpec.makeMeasureSpec(contentWidth, childWidthMode);
                    int childHeightMeasureSpec =
                        MeasureSpec.makeMeasureSpec(contentHeight, childHeightMode);
                    view.measure(childWidthMeasureSpec, childHeightMeasureSpec);
                }
            }
            setMeasuredDimension(scaledWidthSize, scaledHeightSize);
            // Automatic spacing runs once per change in pages: a 1080 viewport with an 801-wide
            // first page gives 139 and 140, and the larger, 140, becomes the spacing.
            if (childCount > 0 && mAutoSpacing && mNeedsSpacingUpdate) {
                int halfViewport = (getViewportWidth() - getChildWidth(0)) / 2;
                setPageSpacing(Math.max(halfViewport, widthSize - halfViewport - getChildAt(0).getMeasuredWidth()));
                mNeedsSpacingUpdate = false;
            }
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (!mInitialized || getChildCount() == 0) {
            return;
        }
        final int childCount = getChildCount();
        int offsetX = getViewportOffsetX();
        int offsetY = getViewportOffsetY();
        mViewport.offset(offsetX, offsetY);
        boolean isRtl = isRtl();

        int start = isRtl ? childCount - 1 : 0;
        int end = isRtl ? -1 : childCount;
        int delta = isRtl ? -1 : 1;

        int verticalPadding = getPaddingTop() + getPaddingBottom();
        int childLeft = (getViewportWidth() - getChildWidth(start)) / 2 + offsetX;
        mFirstChildLeft = childLeft;

        if (mPageOffsets == null || getChildCount() != mChildCountSnapshot) {
            mPageOffsets = new int[getChildCount()];
        }

        for (int i = start; i != end; i += delta) {
            View child = getPageView(i);
            if (child.getVisibility() != GONE) {
                int childTop = offsetY;
                PagedViewLayoutParams lp = (PagedViewLayoutParams) child.getLayoutParams();
                if (!lp.isFullScreenPage) {
                    childTop += getPaddingTop() + mPadding.top;
                    if (mCenterPagesVertically) {
                        childTop += ((getViewportHeight() - mPadding.top - mPadding.bottom -
                                verticalPadding - child.getMeasuredHeight()) / 2);
                    }
                }

                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();

                child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + childHeight);

                int offset = (getViewportWidth() - childWidth) / 2;
                mPageOffsets[i] = childLeft - offset - offsetX;

                if (i != end - delta) {
                    final int nextViewWidth = getChildWidth(i + delta);
                    final int nextViewExtraSpace = (getViewportWidth() - nextViewWidth) / 2;
                    childLeft += childWidth + offset + nextViewExtraSpace;
                }
            }
        }

        // The first layout jumps to the current page with the scroll bar off, so no scroll bar
        // flashes for that jump.
        if (mFirstLayout && mCurrentPage >= 0 && mCurrentPage < getChildCount()) {
            setHorizontalScrollBarEnabled(false);
            updateCurrentPageScroll();
            setHorizontalScrollBarEnabled(true);
            mFirstLayout = false;
        }

        // Offset of the last page, the right end of the scroll range
        if (childCount > 0) {
            mLastPageOffset = getPageOffset(isRtl() ? 0 : childCount - 1);
        } else {
            mLastPageOffset = 0;
        }

        // When the page count changes while the scroller is idle and nothing is animating out, a
        // stored restore page wins; otherwise the target page is applied again so it is clamped
        // into the new range.
        if (mScroller.isFinished() && (mChildCountSnapshot != getChildCount())
                && !mIsAnimatingOut) {
            if (mRestorePage != -1001) {
                setCurrentPage(mRestorePage);
                mRestorePage = -1001;
            } else {
                setCurrentPage(getNextPage());
            }
        }
        // Updated only after both count checks above have compared against the old value.
        mChildCountSnapshot = getChildCount();

        if (isDragStarted(true)) {
            updateDragPosition();
        }
    }

    protected int getChildWidth(int index) {
        return getPageView(index).getMeasuredWidth();
    }

    int getPageCount() {
        return getChildCount();
    }

    public void setMzPagedIndicatorColor(boolean grayText) {
        if(getMzPageIndicator() != null)
            getMzPageIndicator().setGrayText(grayText);
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        if (mPageIndicator != null && !isDragStarted(false)) {
            int pageIndex = indexOfChild(child);
            mPageIndicator.addMarker(pageIndex, createIndicatorMarker(pageIndex), mIndicatorAnimate);
        }
        mNeedsRedraw = true;
        mNeedsSpacingUpdate = true;
        updateScrollBounds();
        invalidate();
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        mNeedsRedraw = true;
        updateScrollBounds();
        invalidate();
    }

    @Override
    public void removeAllViewsInLayout() {
        if (mPageIndicator != null) {
            mPageIndicator.removeAllMarkers(mIndicatorAnimate);
        }
        super.removeAllViewsInLayout();
    }

    @Override
    public void removeView(View view) {
        notifyPageChanged(indexOfChild(view));
        super.removeView(view);
    }

    @Override
    public void removeViewAt(int index) {
        notifyPageChanged(index);
        super.removeViewAt(index);
    }

    @Override
    public void removeViewInLayout(View view) {
        notifyPageChanged(indexOfChild(view));
        super.removeViewInLayout(view);
    }

    protected PageIndicatorMarker createIndicatorMarker(int index) {
        return new PageIndicatorMarker();
    }

    /**
     * Tests each page's left edge (x 0), then its right edge (its width), as the coordinates
     * ViewUtils.getDescendantCoordRelativeToAncestor leaves in mTempIndices[0]: a left edge past
     * the viewport width or a right edge below zero is out of view. The scan stops at the first
     * page out of view after a visible run. If no page is visible, range[0] stays -1 while
     * range[1] becomes 0, so dispatchDraw draws nothing.
     */
    protected void computeVisiblePageRange(int range[]) {
        int childCount = getChildCount();
        int[] tempIndices = mTempIndices;
        mTempIndices[1] = 0;
        tempIndices[0] = 0;
        range[0] = -1;
        range[1] = -1;
        if (childCount > 0) {
            int viewportWidth = getViewportWidth();
            int pageCount = getChildCount();
            int visiblePageEnd = 0;
            for (int j = 0; j < pageCount; j++) {
                View currPage = getPageView(j);
                mTempIndices[0] = 0;
                ViewUtils.getDescendantCoordRelativeToAncestor(currPage, this, mTempIndices, false);
                if (mTempIndices[0] > viewportWidth) {
                    if (range[0] != -1) {
                        break;
                    }
                } else {
                    mTempIndices[0] = currPage.getMeasuredWidth();
                    ViewUtils.getDescendantCoordRelativeToAncestor(currPage, this, mTempIndices, false);
                    if (mTempIndices[0] < 0) {
                        if (range[0] != -1) {
                            break;
                        }
                    } else {
                        if (range[0] < 0) {
                            range[0] = j;
                        }
                        visiblePageEnd = j;
                    }
                }
            }
            range[1] = visiblePageEnd;
            return;
        }

        range[0] = -1;
        range[1] = -1;
    }

    /**
     * Sets the view that a reorder drop must land on for the page to be animated out.
     */
    void setDeleteDropTarget(View v) {
        mDeleteDropTarget = v;
    }

}
