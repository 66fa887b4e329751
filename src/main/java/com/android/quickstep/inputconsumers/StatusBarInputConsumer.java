/*
 * Wraps a delegate consumer. While inactive, it passes every event to the delegate and records
 * where the gesture went down. Once a downward move passes the slop, it becomes active and sends
 * all later events only to the system UI proxy.
 */
package com.android.quickstep.inputconsumers;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.android.quickstep.InputConsumer;
import com.android.quickstep.SystemUiProxy;
import com.android.systemui.shared.system.InputMonitorCompat;

/**
 * Forwards downward swipes to the status bar once they pass the touch slop.
 */
public class StatusBarInputConsumer extends DelegateInputConsumer {

    private final SystemUiProxy mSystemUiProxy;
    private final float mTouchSlop;
    private final PointF mDown = new PointF();
    private boolean mHasPassedTouchSlop;

    public StatusBarInputConsumer(Context context, InputConsumer delegate,
                                      InputMonitorCompat inputMonitor) {
        super(delegate, inputMonitor);
        mSystemUiProxy = SystemUiProxy.INSTANCE.get(context);
        // The platform slop is doubled, so a scaled slop of 8 px means a vertical travel of more
        // than 16 px.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop() * 2;
    }

    @Override
    public int getType() {
        // Adds bit 0x2000 to the delegate's type bits, so the combined type reports both.
        return mDelegate.getType() | 0x2000;
    }

    @Override
    public void onMotionEvent(MotionEvent ev) {
        if (mState != STATE_ACTIVE) {
            mDelegate.onMotionEvent(ev);
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Each new gesture resets the down point and the slop flag, so the check below
                    // decides only once per gesture.
                    mDown.set(ev.getX(), ev.getY());
                    mHasPassedTouchSlop = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!mHasPassedTouchSlop) {
                        // With a 16 px threshold, a move from y=10 to y=30 gives +20 and activates
                        // this consumer. A move from y=30 to y=10 gives -20, which only marks the
                        // slop as passed and leaves the gesture with the delegate.
                        float displacementY = ev.getY() - mDown.y;
                        if (Math.abs(displacementY) > mTouchSlop) {
                            mHasPassedTouchSlop = true;
                            final boolean downOnStatusBar = displacementY > 0;
                            if (downOnStatusBar) {
                                setActive(ev);
                                // The move event itself is turned into a down event, so the status
                                // bar sees the gesture start at the current point.
                                ev.setAction(MotionEvent.ACTION_DOWN);
                                dispatchTouchEvent(ev);
                            }
                        }
                    }
                    break;
            }
        } else {
            dispatchTouchEvent(ev);
        }

    }


    private void dispatchTouchEvent(MotionEvent ev) {
        // Events are dropped while the proxy is not active.
        if (mSystemUiProxy.isActive()) {
            mSystemUiProxy.onStatusBarMotionEvent(ev);
        }
    }
}
