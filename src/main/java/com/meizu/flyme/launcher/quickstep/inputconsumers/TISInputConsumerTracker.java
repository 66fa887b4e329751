/*
 * Keeps one process-wide record of the most recent InputConsumer and lets other code inject a
 * synthetic ACTION_CANCEL into it. The record is a weak reference, so a consumer that is otherwise
 * released can be collected and the cancel then does nothing. trackCurrentInputConsumer must run
 * first; until then, or after passing null, tryCancelCurrentInputConsumer returns without effect.
 */
package com.meizu.flyme.launcher.quickstep.inputconsumers;

import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;

import com.android.quickstep.InputConsumer;

import java.lang.ref.WeakReference;

public final class TISInputConsumerTracker {

    private static final String TAG = "TISInputConsumerTracker";
    private static final TISInputConsumerTracker sInstance = new TISInputConsumerTracker();

    // 使用WeakReference，不持有InputConsumer的强引用
    private WeakReference<InputConsumer> mCurrentInputConsumer;

    public static TISInputConsumerTracker getInstance() {
        return sInstance;
    }

    private TISInputConsumerTracker() {
    }

    public void trackCurrentInputConsumer(InputConsumer inputConsumer) {
        // Each call replaces the previous record; null clears it.
        mCurrentInputConsumer = inputConsumer == null ? null : new WeakReference<>(inputConsumer);
    }

    // 尝试取消传递给InputConsumer的事件，触发手势取消行为
    // 中断了原有正常的事件流程，需要注意InputConsumer的时机，防止机制不一致引起其他问题
    public void tryCancelCurrentInputConsumer() {
        InputConsumer inputConsumer = mCurrentInputConsumer == null ? null : mCurrentInputConsumer.get();
        if (inputConsumer == null) {
            return;
        }
        // Motion events are timed on the uptime clock.
        long evTime = SystemClock.uptimeMillis();
        // The throwaway exception is only there so the log shows the caller's stack.
        Log.w(TAG, "tryCancelCurrentInputConsumer", new RuntimeException("trace"));
        // Down time equals event time, and x, y and meta state are all 0.
        inputConsumer.onMotionEvent(MotionEvent.obtain(evTime, evTime, MotionEvent.ACTION_CANCEL, 0, 0, 0));
    }
}
