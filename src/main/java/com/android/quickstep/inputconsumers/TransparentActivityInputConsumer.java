/*
 * Tracks one swipe made over a transparent activity. When the swipe pauses after travelling far
 * enough, or ends as a fast enough fling along the navigation bar's axis, it issues overview
 * command 5 and exits search. It keeps its own down point, last point, active pointer and velocity
 * tracker, and onMotionEvent never calls the superclass handling. When the gesture ends the
 * tracker is recycled and set to null, after which every later event is ignored, so each instance
 * handles one gesture.
 */
package com.android.quickstep.inputconsumers;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import com.android.quickstep.AbsSwipeUpHandler;
import com.android.quickstep.GestureState;
import com.android.quickstep.RecentsAnimationDeviceState;
import com.android.quickstep.TaskAnimationManager;
import com.android.quickstep.TouchInteractionService;
import com.android.quickstep.util.MotionPauseDetector;
import com.android.quickstep.util.NavBarPosition;
import com.android.systemui.shared.system.InputChannelCompat;
import com.android.systemui.shared.system.InputMonitorCompat;
import com.meizu.flyme.launcher.R;
import com.meizu.flyme.launcher.search.SearchAppHelper;

import java.util.function.Consumer;

public class TransparentActivityInputConsumer extends OtherActivityInputConsumer {
    /**
     * Chooses the swipe axis and sign: x for a bar on the left or right edge, y otherwise.
     */
    private final NavBarPosition mNavBarPosition;
    private VelocityTracker mVelocityTracker;

    private final PointF mLastPos = new PointF();
    private final PointF mDownPos = new PointF();
    /**
     * Stays -1 until the first down event, and is the pointer whose velocity is read when the
     * gesture ends.
     */
    private int mActivePointerId = -1;
    private final MotionPauseDetector mMotionPauseDetector;
    private final float mMotionPauseMinDisplacement;

    private TouchInteractionService mTouchInteractionService;
    public TransparentActivityInputConsumer(Context base, RecentsAnimationDeviceState deviceState,
                                            TaskAnimationManager taskAnimationManager, GestureState gestureState,
                                            boolean isDeferredDownTarget, Consumer<OtherActivityInputConsumer> onCompleteCallback, InputMonitorCompat inputMonitorCompat, InputChannelCompat.InputEventReceiver inputEventReceiver, boolean disableHorizontalSwipe, AbsSwipeUpHandler.Factory handlerFactory) {
        super(base, deviceState, taskAnimationManager, gestureState, isDeferredDownTarget, onCompleteCallback, inputMonitorCompat, inputEventReceiver, disableHorizontalSwipe, handlerFactory);

        // The swipe must travel at least this far away from the bar before a pause may trigger.
        mMotionPauseMinDisplacement =  base.getResources().getDimension(
                R.dimen.motion_pause_detector_min_displacement_from_app);
        mVelocityTracker = VelocityTracker.obtain();
        mNavBarPosition = deviceState.getNavBarPosition();
        mMotionPauseDetector = new MotionPauseDetector(base, false,
                mNavBarPosition.isLeftEdge() || mNavBarPosition.isRightEdge()
                        ? MotionEvent.AXIS_X : MotionEvent.AXIS_Y);
        // Only a TouchInteractionService base gives access to the overview command helper; with
        // any other base the field stays null.
        if (base instanceof TouchInteractionService) {
            mTouchInteractionService = (TouchInteractionService) base;
        }
        // A pause runs the same command and search exit as a fling. A null service or any failure
        // throws and is swallowed here.
        mMotionPauseDetector.setOnMotionPauseListener(()->{
            try {
                mTouchInteractionService.getOverviewCommandHelper().addCommand(5);
                SearchAppHelper.getInstance(getBaseContext()).exitSearch();
            } catch (Exception e) {
                return ;
            }

        });
    }

    @Override
    public void onMotionEvent(MotionEvent ev) {
        // A null tracker means the gesture has already finished and been cleaned up.
        if (mVelocityTracker == null) {
            return;
        }
        int edgeFlags = ev.getEdgeFlags();
        ev.setEdgeFlags(edgeFlags | 0x100);
        ev.setEdgeFlags(edgeFlags);
        // Every event, including the one that ends the gesture, is added before the switch so the
        // final velocity includes it.
        mVelocityTracker.addMovement(ev);
        // When any pointer lifts, the velocity and pause history are discarded, so the remaining
        // pointer's movement starts fresh.
        if (ev.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            mVelocityTracker.clear();
            mMotionPauseDetector.clear();
        }

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:{
                mActivePointerId = ev.getPointerId(0);
                mDownPos.set(ev.getX(), ev.getY());
                mLastPos.set(mDownPos);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // Relinquish active hold on a particular pointer, and reset offsets for the pointer
                // under cursor so that there is no instantaneous change recorded.
                int ptrIdx = ev.getActionIndex();
                int ptrId = ev.getPointerId(ptrIdx);
                if (ptrId == mActivePointerId) {
                    // A pointer-up event still holds at least two pointers, and the other one is
                    // taken as index 1 or 0.
                    int newPointerIdx = ptrIdx == 0 ? 1 : 0;
                    // The down point is moved by the distance already travelled, so the
                    // displacement carries on without a jump. For example, down (100,500), last
                    // (100,300) and a new pointer at (200,320) give a new down point of (200,520).
                    mDownPos.set(
                            ev.getX(newPointerIdx) - (mLastPos.x - mDownPos.x),
                            ev.getY(newPointerIdx) - (mLastPos.y - mDownPos.y));
                    mLastPos.set(ev.getX(newPointerIdx), ev.getY(newPointerIdx));
                    mActivePointerId = ev.getPointerId(newPointerIdx);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Both release and cancel finish tracking, so a cancelled swipe can still count as
                // a fling.
                finishTouchTracking(ev);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int pointerIndex = ev.findPointerIndex(mActivePointerId);
                // Moves that no longer contain the active pointer are skipped.
                if (pointerIndex == MotionEvent.INVALID_POINTER_ID) {
                    break;
                }
                mLastPos.set(ev.getX(pointerIndex), ev.getY(pointerIndex));

                // A negated displacement is positive for travel away from the bar. With a minimum
                // of 100, a swipe from down y=1500 to y=1350 with a bottom bar gives 150, so a
                // pause is allowed.
                boolean disallowPause = -getDisplacement(ev) < mMotionPauseMinDisplacement;
                mMotionPauseDetector.setDisallowPause(disallowPause);
                mMotionPauseDetector.addPosition(ev);

                break;
            }
        }
    }

    protected void finishTouchTracking(MotionEvent ev) {
        try {
            // A unit of 1 gives velocity in pixels per millisecond.
            mVelocityTracker.computeCurrentVelocity(1 /* units */);
            float velocityX = mVelocityTracker.getXVelocity(mActivePointerId);
            float velocityY = mVelocityTracker.getYVelocity(mActivePointerId);
            float velocity;

            // The sign is mapped for each bar position, but only the magnitude is tested, so a
            // fling in either direction along the axis counts.
            if (mNavBarPosition.isRightEdge()) {
                velocity = velocityX;
            } else if (mNavBarPosition.isLeftEdge()) {
                velocity = -velocityX;
            } else {
                velocity = velocityY;
            }

            float flingThreshold = getBaseContext().getResources().getDimension(R.dimen.quickstep_fling_threshold_speed);
            boolean isFling  = Math.abs(velocity) > flingThreshold;

            // Without a TouchInteractionService the command is skipped, and any exception in this
            // block is swallowed so that cleanup still runs.
            if (isFling && mTouchInteractionService != null) {
                mTouchInteractionService.getOverviewCommandHelper().addCommand(5);
                SearchAppHelper.getInstance(getBaseContext()).exitSearch();
            }
        } catch (Exception e) {
        }

        // Recycling and nulling the tracker makes onMotionEvent ignore every later event.
        cleanupAfterGesture();
    }

    private void cleanupAfterGesture() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;

        }
        mMotionPauseDetector.clear();
    }

    /**
     * Signed travel from the down point, read from the event's first pointer. It is negative when
     * moving away from the bar; for example, a bottom bar with down y=1500 and event y=1350 gives
     * -150.
     */
    private float getDisplacement(MotionEvent ev) {
        if (mNavBarPosition.isRightEdge()) {
            return ev.getX() - mDownPos.x;
        } else if (mNavBarPosition.isLeftEdge()) {
            return mDownPos.x - ev.getX();
        } else {
            return ev.getY() - mDownPos.y;
        }
    }
}
