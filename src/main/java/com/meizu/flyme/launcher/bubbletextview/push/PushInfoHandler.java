/*
 * Shows a timed push badge under a launcher icon in place of its label and tracks touches on it.
 * initPushInfo looks up a PushInfo on the background looper and posts it to showPushInfo on the
 * main handler. showPushInfo first loads the badge bitmap through PushIconLoader if it is absent,
 * then countDown starts a CountDownTask that repeats every second. That task enables drawing once
 * the start time is reached and hides the label text. When the show window ends it clears the
 * badge, removes the push data and restores the text. drawPushInfoIfNecessary lays out and paints
 * the badge and records its rectangles, which calculatePushInfoRect then hit-tests for touch
 * events.
 */
package com.meizu.flyme.launcher.bubbletextview.push;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.ItemInfoWithIcon;
import com.meizu.flyme.launcher.component.Dependency;
import com.meizu.flyme.launcher.push.MzPushUtils;
import com.meizu.flyme.launcher.push.PushInfo;
import com.meizu.flyme.launcher.utils.MzCommonUtils;
import com.meizu.flyme.launcher.view.FlymeIconTouchHandler;

import java.lang.ref.WeakReference;
import java.util.TimerTask;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PushInfoHandler implements IPushInfoHandler.IPushInfoInnerHandler{
    private static final String TAG = "PushInfoHandler";
    /**
     * PUSH 相关
     */
    private final BubbleTextView mBubbleTextView;
    /**
     * Shared by the badge fill, the title text and the bitmap draw; its color is set again before
     * each use in drawPushInfoIfNecessary.
     */
    private final Paint mPushPaint;
    /**
     * Touch flags set by calculatePushInfoRect: the two Down flags on ACTION_DOWN, the two Up
     * flags on ACTION_UP or ACTION_CANCEL. Each keeps its value until the next such event.
     */
    private boolean mDownInPushIconRect;
    private boolean mUpInPushIconRect;
    private boolean mDownInPushTextRect;
    private boolean mUpInPushTextRect;
    /**
     * Filled only while drawing: the icon rect copies the view's icon bounds and the text rect
     * holds the badge. Before the first draw both are empty, so no touch falls inside them.
     */
    private final Rect mPushIconRect;
    private final Rect mPushTextRect;

    /**
     * Extra on/off switch checked by shouldDrawPushInfo; resetPushData sets it back to true.
     */
    private boolean mPushInfoEnable = true;

    private PushInfo mPushInfo;

    /**
     * Executor for the current countdown; countDown replaces it, and closeTimer shuts it down and
     * sets it to null.
     */
    private ScheduledExecutorService mPushTimer;
    /**
     * Set true by the CountDownTask's first tick inside the show window, and false when that
     * window ends or the push is cleared.
     */
    private boolean mCanDrawPushInfo;
    private CountDownTask mPushCountDownTask;

    public PushInfoHandler(BubbleTextView bubbleTextView) {
        mBubbleTextView = bubbleTextView;
        mPushPaint = new Paint();
        // The badge title is measured and drawn at 9dp.
        mPushPaint.setTextSize(MzCommonUtils.dpToPx(9.0F));
        mPushIconRect = new Rect();
        mPushTextRect = new Rect();
    }

    /**
     * Does nothing when the push utility is absent or disabled. The lookup runs on the background
     * looper, and only a non-null result is posted to showPushInfo on the main handler, so a
     * failed lookup never clears a badge already shown. Exceptions while scheduling are printed
     * and swallowed.
     */
    @Override
    public void initPushInfo(ItemInfoWithIcon info) {
        try {
            MzPushUtils pushUtils = Dependency.get(MzPushUtils.class);
            if (pushUtils != null && pushUtils.isPushEnable()) {
                Runnable runnable = () -> {
                    PushInfo result = pushUtils.getPushInfoFor(info);
                    if (result != null) {
                        Dependency.get(Dependency.MAIN_HANDLER).post(() -> showPushInfo(result));
                    }
                };
                Dependency.get(Dependency.BG_LOOPER).post(runnable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public PushInfo getPushInfo() {
        return mPushInfo;
    }

    /**
     * Returns true when no push is held or the held push has not started yet, and false once its
     * start time has passed.
     */
    @Override
    public boolean isPushInfoValid() {
        return mPushInfo == null || mPushInfo.getStartTime() > System.currentTimeMillis();
    }

    /**
     * Stops any countdown, then returns all push state to its initial values: enabled, no push,
     * drawing off.
     */
    @Override
    public void resetPushData() {
        closeTimer();
        mPushInfoEnable = true;
        mPushInfo = null;
        mCanDrawPushInfo = false;
    }

    @Override
    public boolean isDownInPushIconRect() {
        return mDownInPushIconRect;
    }

    @Override
    public boolean isUpInPushIconRect() {
        return mUpInPushIconRect;
    }

    @Override
    public boolean isDownInPushTextRect() {
        return mDownInPushTextRect;
    }

    @Override
    public boolean isUpInPushTextRect() {
        return mUpInPushTextRect;
    }

    /**
     * Called by CountDownTask from its executor thread to switch drawing on or off.
     */
    public void setCanDrawPushInfo(boolean canDrawPushInfo) {
        mCanDrawPushInfo = canDrawPushInfo;
    }

    @Override
    public void showPushInfo(PushInfo pushInfo) {
        // The previous push and the label alpha are captured before mPushInfo is overwritten, so
        // the null branch can decide how to restore the label.
        PushInfo oldPushInfo = mPushInfo;
        float oldTextAlpha = mBubbleTextView.getTextAlpha();
        mPushInfo = pushInfo;
        Log.d(TAG, "showPushInfo pushInfo:" + pushInfo);
        if (pushInfo == null) {
            closeTimer();
            //恢复其Alpha
            mBubbleTextView.setTextAlphaPublic(oldPushInfo ==null ? oldTextAlpha:1);
            mCanDrawPushInfo = false;
            // Keeps the task's copy of the drawing flag in step with this handler's.
            if (mPushCountDownTask != null) {
                mPushCountDownTask.setCanDrawPushInfo(false);
            }
            mBubbleTextView.invalidate();
        } else if (pushInfo.iconBitmap == null) {
            LoadTaskCallBackImpl loadImageCallBack = new LoadTaskCallBackImpl(this, pushInfo);
            PushIconLoader.loadIcon(mBubbleTextView.getContext(), pushInfo, loadImageCallBack);
        } else {
            countDown();
        }
    }

    @Override
    public void setPushInfoEnable(boolean enable, boolean update) {
        // Unchanged values return early, so update triggers invalidate only on a real change.
        if (enable == mPushInfoEnable) {
            return;
        }
        mPushInfoEnable = enable;
        if (update) {
            mBubbleTextView.invalidate();
        }
    }

    @Override
    public void calculatePushInfoRect(MotionEvent event) {
        // Coordinates are truncated to int before the Rect.contains tests. Other actions, such as
        // ACTION_MOVE, leave all four flags as they were.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownInPushIconRect = mPushIconRect != null && mPushIconRect.contains((int) event.getX(), (int) event.getY());
                mDownInPushTextRect = mPushTextRect != null && mPushTextRect.contains((int) event.getX(), (int) event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mUpInPushIconRect = mPushIconRect != null && mPushIconRect.contains((int) event.getX(), (int) event.getY());
                mUpInPushTextRect = mPushTextRect != null && mPushTextRect.contains((int) event.getX(), (int) event.getY());
                break;
        }
    }

    @Override
    public boolean shouldDrawPushInfo() {
        // A view whose tag is not an ItemInfo never draws the badge.
        if (!(mBubbleTextView.getTag() instanceof ItemInfo)) return false;
        ItemInfo info = (ItemInfo) mBubbleTextView.getTag();
        // All four conditions must hold; items whose container equals -101 are excluded.
        return mPushInfo != null && mCanDrawPushInfo && info.container != -101 && mPushInfoEnable;
    }

    @Override
    public FlymeIconTouchHandler.TextParams getPushInfoTextParams() {
        // Returns a copy of the badge rect, so callers cannot move the rect this handler hit-tests
        // against.
        return new FlymeIconTouchHandler.TextParams(new Rect(mPushTextRect));
    }

    @Override
    public void drawPushInfoIfNecessary(Canvas canvas) {
        try {
            // Any exception while laying out or drawing, including a null title or bitmap, is
            // printed and swallowed, so the view's own drawing continues.
            if (shouldDrawPushInfo()) {
                Log.d(TAG, "Drawing push info");
                Bitmap pushIconBitmap = mPushInfo.iconBitmap;
                int finalIconSize = MzCommonUtils.dpToPx(mBubbleTextView.getContext(), 10.0F);
                Rect rect = new Rect();
                String title = mPushInfo.getTitle();
                // Titles longer than five characters keep four plus an ellipsis: "ABCDEFG" becomes
                // "ABCD...", while a five-character title is kept whole.
                if (title.length() > 5) {
                    title = title.substring(0, 4) + "...";
                }
                mPushPaint.getTextBounds(title, 0, title.length(), rect);
                int areaPadding = MzCommonUtils.dpToPx(mBubbleTextView.getContext(), 6.0F);
                int iconAndTextSpace = MzCommonUtils.dpToPx(mBubbleTextView.getContext(), 3.0F);
                int textWidth = rect.width();
                // Height comes from the font's ascent and descent rather than the measured glyph
                // bounds, so every title gives the same badge height.
                int textHeight = (int) (mPushPaint.getFontMetrics().descent - mPushPaint.getFontMetrics().ascent);
                // rect is reused: it held the text bounds and now receives the icon bounds, which
                // are copied to the icon touch rect.
                mBubbleTextView.getIconBounds(rect);
                mPushIconRect.left = rect.left;
                mPushIconRect.top = rect.top;
                mPushIconRect.right = rect.right;
                mPushIconRect.bottom = rect.bottom;
                // The badge sits just below the icon, offset by the view's compound drawable
                // padding.
                int top = rect.bottom + mBubbleTextView.getCompoundDrawablePadding();
                int width = mBubbleTextView.getWidth();
                // Centers the badge horizontally; its content width is padding, icon, gap, text
                // and padding. For a 200px view with 18px padding, a 30px icon, a 9px gap and
                // 100px text, the content is 175px. Left is then (200-175)/2 = 12, so right
                // becomes 188.
                rect.left = (width - (areaPadding + finalIconSize + iconAndTextSpace + textWidth + areaPadding)) / 2;
                // When the content is wider than the view, padding and gap shrink to 5dp and 2dp
                // and the left edge is recomputed once; it may still be negative.
                if (rect.left < 0) {
                    areaPadding = MzCommonUtils.dpToPx(mBubbleTextView.getContext(), 5.0F);
                    iconAndTextSpace = MzCommonUtils.dpToPx(mBubbleTextView.getContext(), 2.0F);
                    rect.left = (width - (areaPadding + finalIconSize + iconAndTextSpace + textWidth + areaPadding)) / 2;
                }
                rect.right = width - rect.left;
                rect.top = top;
                // Vertical padding is added once, so the badge is only areaPadding taller than the
                // text line.
                rect.bottom = rect.top + textHeight + areaPadding;
                mPushTextRect.left = rect.left;
                mPushTextRect.top = rect.top;
                mPushTextRect.right = rect.right;
                mPushTextRect.bottom = rect.bottom;

                // Drawing is done in badge-local coordinates; the matching translate at the end
                // restores the canvas for the caller.
                canvas.translate(rect.left, rect.top);
                mPushPaint.setColor(Color.parseColor("#E44537"));
                // A corner radius of half the height gives fully rounded ends.
                canvas.drawRoundRect(0, 0, rect.width(), rect.height(), rect.height() / 2, rect.height() / 2, mPushPaint);
                mPushPaint.setColor(Color.WHITE);
                Paint.FontMetricsInt fm = mPushPaint.getFontMetricsInt();
                // Centers the text line vertically: half the badge height, plus half the font's
                // full height, minus the descent gives the baseline.
                int baseline = rect.height() / 2 - fm.descent + (fm.bottom - fm.top) / 2;
                canvas.drawText(title, areaPadding + finalIconSize + iconAndTextSpace, baseline, mPushPaint);
                // Scales by height only, applied to both axes, so a 120px-tall bitmap at a 30px
                // icon size uses scale 0.25 and keeps its aspect ratio. offsetIcon centers it
                // vertically.
                float scale = (float) finalIconSize / pushIconBitmap.getHeight();
                int offsetIcon = (rect.height() - finalIconSize) / 2;
                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
                matrix.postTranslate(areaPadding, offsetIcon);
                canvas.drawBitmap(pushIconBitmap, matrix, mPushPaint);
                canvas.translate(-rect.left, -rect.top);
                Log.d(TAG, "Draw push info complete");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "Draw push info error !!!");
        }
    }

    /**
     * Must run after mPushInfo is set, since the new CountDownTask reads its times in its
     * constructor. Each call discards the previous executor and task and builds a one-thread
     * scheduler with its own thread naming and rejection policy.
     */
    public void countDown() {
        Log.d(TAG, "countDown.");
        closeTimer();
        ThreadFactory threadFactory = new CountDownThreadFactory();
        mPushTimer = new ScheduledThreadPoolExecutor(1, threadFactory, new NewThreadRejectedPolicy());
        mPushCountDownTask = new CountDownTask(mBubbleTextView, this);
        long delay = mPushCountDownTask.getDelay();
        long max = mPushCountDownTask.getMaxShowTime();
        // A zero show window means nothing is scheduled; it also arises when the push is null or
        // has already ended. Drawing is turned off and a redraw is requested from whatever thread
        // called this.
        if (max <= 0 || mPushTimer == null || mPushTimer.isShutdown()) {
            mCanDrawPushInfo = false;
            if (mPushCountDownTask != null) {
                mPushCountDownTask.setCanDrawPushInfo(false);
            }
            mBubbleTextView.postInvalidate();
            Log.i(TAG, "Max show time is 0 , do not need to draw push info");
        } else {
            // The task is given its executor, so the task's own cancel can shut it down when the
            // window ends or its references are gone.
            mPushCountDownTask.mTimer = mPushTimer;
            // The first tick comes after delay ms, then one per second; this 1000 must match the
            // 1000 the task subtracts per tick.
            mPushTimer.scheduleAtFixedRate(mPushCountDownTask, delay, 1000, TimeUnit.MILLISECONDS);
            Log.i(TAG, "Count down：delay-->" + delay + "，max-->" + max);
        }
    }

    /**
     * Shuts down the executor and cancels the task; under the executor's default policy, shutdown
     * stops further periodic runs. The task reference is kept, so showPushInfo can still reach it
     * afterwards.
     */
    public void closeTimer() {
        if (mPushTimer != null) {
            mPushTimer.shutdown();
            mPushTimer = null;
            Log.i(TAG, "Close count down");
        }
        if (mPushCountDownTask != null) {
            mPushCountDownTask.cancel();
        }
    }

    private static class CountDownThreadFactory implements ThreadFactory {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r);
            // Thread names combine a creation timestamp with THREAD_NAME.
            t.setName("Launcher_" + System.currentTimeMillis() + "_" + THREAD_NAME);
            return t;
        }
    }

    private static final String THREAD_NAME = "Thread";

    private static final class NewThreadRejectedPolicy implements RejectedExecutionHandler {
        NewThreadRejectedPolicy() {
        }

        /**
         * 为了保证执行失败的任务还能再次被执行，这里直接新建一个线程来执行。
         */
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            // A rejected task runs once on a fresh thread instead. If even that thread cannot be
            // started, the failure is rethrown as RejectedExecutionException.
            try {
                Thread t = new Thread(r, "Temporary task executor");
                t.start();
                Log.i(TAG, "rejectedExecution: start new thread " + Thread.currentThread().getName());
            } catch (Throwable e) {
                throw new RejectedExecutionException("Failed to start a new thread", e);
            }
        }
    }


    /**
     * Holds weak references, so a pending timer does not keep the view or handler alive. If either
     * has been collected, the task cancels itself, which shuts down the executor that runs it.
     */
    public static class CountDownTask extends TimerTask {
        private final WeakReference<BubbleTextView> mBubbleTextView;
        private final WeakReference<PushInfoHandler> mPushInfoHandlerReference;
        /**
         * Set by countDown just before scheduling; while it is null, cancel only changes the
         * TimerTask state.
         */
        private ScheduledExecutorService mTimer;
        private PushInfo mPushInfo;
        /**
         * Task-side copy of the drawing flag, so the handler update and the label fade happen only
         * on the first tick of the window.
         */
        private boolean mCanDrawPushInfo;

        private long mDelay;
        private long mMaxShowTime;

        /**
         * Times are fixed here from the handler's current push. A start 2000 ms ahead and an end
         * 10000 ms ahead give delay 2000 and max show time 8000. A start in the past gives delay
         * 0, and an end already passed gives max 0. With no push, both stay 0.
         */
        public CountDownTask(BubbleTextView bubbleTextView, PushInfoHandler pushInfoHandler) {
            mBubbleTextView = new WeakReference<>(bubbleTextView);
            mPushInfoHandlerReference = new WeakReference<>(pushInfoHandler);

            mPushInfo = pushInfoHandler.getPushInfo();
            if (mPushInfo == null) {
                Log.i(TAG, "PushInfo is null !!!");
                return;
            }
            long currentTime = System.currentTimeMillis();
            mDelay = mPushInfo.getStartTime() - currentTime;
            if (mDelay < 0) {
                mDelay = 0;
            }
            mMaxShowTime = mPushInfo.getEndTime() - currentTime - mDelay;
            if (mMaxShowTime < 0) {
                mMaxShowTime = 0;
            }
        }

        public long getMaxShowTime() {
            return mMaxShowTime;
        }

        public long getDelay() {
            return mDelay;
        }

        public void setCanDrawPushInfo(boolean canDrawPushInfo) {
            mCanDrawPushInfo = canDrawPushInfo;

        }

        @Override
        public boolean cancel() {
            if (mTimer != null) {
                mTimer.shutdown();
            }
            return super.cancel();
        }

        @Override
        public void run() {
            //noinspection ConstantConditions
            if (mBubbleTextView == null || mBubbleTextView.get() == null) {
                cancel();
                return;
            }
            //noinspection ConstantConditions
            if (mPushInfoHandlerReference == null || mPushInfoHandlerReference.get() == null) {
                cancel();
                return;
            }
            BubbleTextView view = mBubbleTextView.get();
            PushInfoHandler pushInfoHandler = mPushInfoHandlerReference.get();
            Handler mainHandler = Dependency.get(Dependency.MAIN_HANDLER);
            // With max 8000, ticks one to eight show the badge and count down to 0; the ninth tick
            // hides it, so the badge lasts about eight seconds after the delay.
            if (mMaxShowTime > 0) {
                if (!mCanDrawPushInfo) {
                    mCanDrawPushInfo = true;
                    pushInfoHandler.setCanDrawPushInfo(true);
                    // View changes are posted to the main handler because this runs on the
                    // executor thread.
                    mainHandler.post(() -> {
                        view.setTextAlphaPublic(0);
                        view.postInvalidate();
                    });
                }
                mMaxShowTime -= 1000;
            } else {
                mCanDrawPushInfo = false;
                pushInfoHandler.setCanDrawPushInfo(false);
                // closeTimer shuts down this task's own executor, so no further periodic run
                // follows.
                pushInfoHandler.closeTimer();
                if (mPushInfo != null) {
                    // The finished push is handed to MzPushUtils for removal, then dropped from
                    // this task.
                    Dependency.invoke(MzPushUtils.class, s -> s.removeAndUpdatePushData(mPushInfo));
                    Log.i(TAG, "Time over, hide：" + mPushInfo.getPackageName() + "-->" + mPushInfo.getTitle());
                    mPushInfo = null;
                } else {
                    Log.i(TAG, "Time over, PushInfo is null !!!");
                }
                mainHandler.post(() -> {
                    view.setTextAlphaPublic(1);
                    view.postInvalidate();
                });
            }
        }
    }

    public static class LoadTaskCallBackImpl implements PushIconLoader.LoadIconCallBack {
        private final WeakReference<PushInfoHandler> pushInfoHandler;
        private final PushInfo pushInfo;

        /**
         * Holds the handler weakly so a pending download does not keep it alive. The PushInfo is
         * held strongly, so the bitmap is stored even if the handler is gone.
         */
        public LoadTaskCallBackImpl(PushInfoHandler pushInfoHandler, PushInfo pushInfo) {
            this.pushInfoHandler = new WeakReference<>(pushInfoHandler);
            this.pushInfo = pushInfo;
        }

        @Override
        public void loadSuccess(Bitmap bitmap) {
            // Runs on the loader's background thread; the bitmap is stored on the push object
            // shared with the handler before countDown starts the timer.
            pushInfo.iconBitmap = bitmap;
            Log.d(TAG, "LoadTaskCallBackImpl loadSuccess.");
            if (pushInfoHandler != null && pushInfoHandler.get() != null) {
                pushInfoHandler.get().countDown();
            }
        }

        @Override
        public void loadFail(Bitmap bitmap) {
            // The fallback bitmap from the loader is used the same way as a downloaded one, so a
            // failed download still shows the badge.
            pushInfo.iconBitmap = bitmap;
            Log.d(TAG, "LoadTaskCallBackImpl loadFail.");
            if (pushInfoHandler != null && pushInfoHandler.get() != null) {
                pushInfoHandler.get().countDown();
            }
        }
    }
}
