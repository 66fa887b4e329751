/*
 * Detects a one-shot upward swipe and broadcasts an intent to finish a task. A caller arms it with
 * enableHandleMotionEvent(true) and feeds touch events to handleMotionEvent. A down records its y,
 * and an up more than 100 pixels higher sends the broadcast. Any up or cancel disarms it, so it
 * must be re-enabled before each gesture.
 */
package com.meizu.flyme.launcher;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;

import com.android.launcher3.util.MainThreadInitializedObject;

public class TISExtra {
    private static final String TAG = "TISExtra";
    private final Context mAppContext;
    public static final MainThreadInitializedObject<TISExtra> INSTANCE =
            new MainThreadInitializedObject<>(TISExtra::new);
    private boolean mEnableHandleMotionEvent = false;
    private float mActionDownY = -1;
    private boolean mHandleActionDown = false;

    public static final String BROAD_CAST_ACTION_FINISH_TASK
            = "com.meizu.flyme.launcher.recents.task.finish";


    public static final String CATEGORY_RECENTS_NOT_SHOW_TASK
            = "com.meizu.flyme.launcher.recent.task.notshow";

    public TISExtra(Context context) {
        mAppContext = context.getApplicationContext();
    }

    /**
     * Disabling also forgets a pending down, so a later up cannot fire from a stale start.
     */
    public void enableHandleMotionEvent(boolean enabled) {
        mEnableHandleMotionEvent = enabled;
        if (!enabled) {
            mHandleActionDown = false;
        }
    }

    public void handleMotionEvent(MotionEvent ev) {
        if (!mEnableHandleMotionEvent) {
            return;
        }
        final int action = ev.getActionMasked();
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mActionDownY = ev.getY();
            mHandleActionDown = true;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            // A positive deltaY means the finger moved up; a down at y 800 and an up at y 650 give
            // 150, which fires.
            float deltaY = mActionDownY - ev.getY();
            if (mHandleActionDown && deltaY > 100) {
                sendBroadcastActionFinishTask();
            }
        }
        switch (action) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mHandleActionDown = false;
                mEnableHandleMotionEvent = false;
                break;
            default:
                break;
        }
    }

    public void sendBroadcastActionFinishTask() {
        mAppContext.sendBroadcast(new Intent(BROAD_CAST_ACTION_FINISH_TASK));
    }
}
