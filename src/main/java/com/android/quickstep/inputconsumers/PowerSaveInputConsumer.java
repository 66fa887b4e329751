/*
 * Passes every motion event to a GestureDetector, and launches the home screen as a new task when
 * a fling ends more than 200 pixels above where it started. Any other gesture is left unhandled.
 */
package com.android.quickstep.inputconsumers;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.android.quickstep.InputConsumer;
import com.meizu.flyme.launcher.LauncherDebugConfig;

public class PowerSaveInputConsumer implements InputConsumer {

    public String TAG = "PowerSaveInputConsumer";

    /**
     * Minimum upward distance in pixels between the fling's first and last events.
     */
    private final int SWIP_UP_RETURN_HOME_VALUE = 200;

    private GestureDetector mPowerSaveGesture;
    private PowerSaveGestureListener listener;


    public PowerSaveInputConsumer(Context mContext) {
        listener = new PowerSaveGestureListener(mContext);
        mPowerSaveGesture = new GestureDetector(mContext, listener);
    }

    public class PowerSaveGestureListener extends GestureDetector.SimpleOnGestureListener {
        private Context mContext;

        public PowerSaveGestureListener(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (LauncherDebugConfig.DEBUG_TOUCH)
                Log.d(TAG, "onFling  e1: " + e1 + " , e2: " + e2);
            // The start y minus the end y is positive for upward movement. For example, 900 to 650
            // gives 250, which is over 200 and goes home, while 900 to 750 gives 150 and the fling
            // is ignored.
            if (e1.getY() - e2.getY() > SWIP_UP_RETURN_HOME_VALUE) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                // NEW_TASK is needed because the stored context is not required to be an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                return true;
            }
            return false;
        }
    }

    @Override
    public int getType() {
        // The type is the single bit 30.
        return 1 << 30;
    }

    @Override
    public void onMotionEvent(MotionEvent ev) {
        mPowerSaveGesture.onTouchEvent(ev);
    }
}
