/*
 * Detects a long press on one view from the touch events passed to onTouchEvent. A down event
 * posts a delayed check on the view, and an up, a cancel or a move beyond the touch slop removes
 * that check. When the check runs, or at once if a stylus button is held, the press goes to the
 * listener if one is set, and otherwise to the view's own performLongClick. The pending runnable
 * and the performed flag are shared between calls, so the owner must pass every event of a gesture
 * in order.
 */
package com.meizu.flyme.launcher.widget.view;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.android.launcher3.Utilities;

public class WidgetCheckLongPressHelper {
    public static final float DEFAULT_LONG_PRESS_TIMEOUT_FACTOR = 0.75f;
    private float mLongPressTimeoutFactor = DEFAULT_LONG_PRESS_TIMEOUT_FACTOR;
    private final View mView;
    private final float mSlop;
    private WidgetCheckLongPressHelper.OnLongPressListener mListener;
    private boolean mHasPerformedLongPress;
    private Runnable mPendingCheckForLongPress;

    public WidgetCheckLongPressHelper(View v, WidgetCheckLongPressHelper.OnLongPressListener listener) {
        this.mView = v;
        this.mListener = listener;
        ViewConfiguration config = ViewConfiguration.get(v.getContext());
        this.mSlop = (float)config.getScaledTouchSlop();
    }

    public WidgetCheckLongPressHelper(View v) {
        this(v, null);
    }

    public void setOnLongPressListener(WidgetCheckLongPressHelper.OnLongPressListener listener) {
        this.mListener = listener;
    }

    public void onTouchEvent(MotionEvent ev) {
        switch(ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Clearing first drops any runnable left from an earlier gesture, so
                // postCheckForLongPress builds a new one that captures this down event.
                this.cancelLongPress();
                this.postCheckForLongPress(ev);
                if (isStylusButtonPressed(ev)) {
                    this.triggerLongPress(ev);
                }
                return;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.cancelLongPress();
                return;
            case MotionEvent.ACTION_MOVE:
                // The view's bounds are widened by the touch slop on each side, so a little finger
                // drift keeps the pending check alive.
                if (!Utilities.pointInView(this.mView, ev.getX(), ev.getY(), this.mSlop)) {
                    this.cancelLongPress();
                    return;
                } else if (this.mPendingCheckForLongPress != null && isStylusButtonPressed(ev)) {
                    this.triggerLongPress(ev);
                    return;
                }
            default:
        }
    }

    /**
     * @param longPressTimeoutFactor 设置长按超时的因数
     */
    public void setLongPressTimeoutFactor(float longPressTimeoutFactor) {
        mLongPressTimeoutFactor = longPressTimeoutFactor;
    }

    private void postCheckForLongPress(MotionEvent event) {
        this.mHasPerformedLongPress = false;
        if (this.mPendingCheckForLongPress == null) {
            this.mPendingCheckForLongPress = () -> triggerLongPress(event);
        }
        // The delay is the system long-press timeout times the factor, truncated to whole
        // milliseconds; for example, 400 ms times 0.75 gives 300 ms.
        this.mView.postDelayed(this.mPendingCheckForLongPress,
                (long)((float)ViewConfiguration.getLongPressTimeout() * mLongPressTimeoutFactor));
    }

    public void cancelLongPress() {
        this.mHasPerformedLongPress = false;
        this.clearCallbacks();
    }

    /**
     * Up and cancel events reset this flag through cancelLongPress, so callers must read it before
     * they pass on the up event.
     */
    public boolean hasPerformedLongPress() {
        return this.mHasPerformedLongPress;
    }

    private void triggerLongPress(MotionEvent event) {
        // Fires only while the view is attached, its window has focus and no long press has
        // succeeded yet in this gesture; a view still marked pressed is skipped unless a listener
        // is set.
        if (this.mView.getParent() != null && this.mView.hasWindowFocus() && (!this.mView.isPressed() || this.mListener != null) && !this.mHasPerformedLongPress) {
            boolean handled = false;
            if (this.mListener != null) {
                handled = this.mListener.onLongPress(this.mView, event);
            } else {
                handled = this.mView.performLongClick();
            }

            if (handled) {
                this.mView.setPressed(false);
                this.mHasPerformedLongPress = true;
            }

            this.clearCallbacks();
        }

    }

    private void clearCallbacks() {
        if (this.mPendingCheckForLongPress != null) {
            this.mView.removeCallbacks(this.mPendingCheckForLongPress);
            this.mPendingCheckForLongPress = null;
        }

    }

    private static boolean isStylusButtonPressed(MotionEvent event) {
        // Tool type 2 is MotionEvent's stylus type and button bit 2 is its secondary button; only
        // the first pointer is checked.
        return event.getToolType(0) == 2 && event.isButtonPressed(2);
    }

    public interface OnLongPressListener {
        boolean onLongPress(View view, MotionEvent event);
    }
}
