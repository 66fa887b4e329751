package com.meizu.flyme.launcher.bubbletextview.push;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.android.launcher3.model.data.ItemInfoWithIcon;
import com.meizu.flyme.launcher.push.PushInfo;
import com.meizu.flyme.launcher.view.FlymeIconTouchHandler;

/**
 * PushInfo handler
 */

public interface IPushInfoHandler {
    /**
     * Callbacks that the owning icon view drives directly: setup from its item, reset, touch
     * tracking and drawing. The outer interface holds the read-only queries and show/enable calls.
     * Touch results come from calculatePushInfoRect, and the rects it tests against are filled by
     * drawPushInfoIfNecessary. Before the first draw, the up/down queries therefore report false.
     */
    interface IPushInfoInnerHandler extends IPushInfoHandler{

        /**
         * Init push info
         * @param info Item info
         */
        void initPushInfo(ItemInfoWithIcon info);

        /**
         * Check if push info is valid
         * @return True is valid
         */
        boolean isPushInfoValid();

        /**
         * Reset push data
         */
        void resetPushData();

        /**
         * Calculate rect's location for push info
         * @param event Motion event
         */
        void calculatePushInfoRect(MotionEvent event);

        /**
         * Draw push info if necessary
         * @param canvas Canvas
         */
        void drawPushInfoIfNecessary(Canvas canvas);
    }
    /**
     * Get current push info
     * @return Push info
     */
    PushInfo getPushInfo();


    /**
     * Down in icon rect
     * @return Result
     */
    boolean isDownInPushIconRect();

    /**
     * Up in icon rect
     * @return Result
     */
    boolean isUpInPushIconRect();

    /**
     * Down in text rect
     * @return result
     */
    boolean isDownInPushTextRect();

    /**
     * Up in text rect
     * @return Result
     */
    boolean isUpInPushTextRect();

    /**
     * Show push info
     * @param pushInfo Push info
     */
    void showPushInfo(PushInfo pushInfo);

    /**
     * Set enable
     * @param enable Enable
     * @param update Update
     */
    void setPushInfoEnable(boolean enable, boolean update);

    /**
     * Checking whether should draw push info
     * @return result
     */
    boolean shouldDrawPushInfo();

    /**
     * Get rect info
     * @return Rect info
     */
    FlymeIconTouchHandler.TextParams getPushInfoTextParams();
}
