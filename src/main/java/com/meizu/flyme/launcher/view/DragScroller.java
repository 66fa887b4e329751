/*
 * Contract for objects that intercept and handle touch events during a drag, with outside-touch
 * watching off unless overridden.
 */
package com.meizu.flyme.launcher.view;

import android.view.MotionEvent;

public interface DragScroller {

    boolean onInterceptMotionEvent(MotionEvent ev);

    boolean handleMotionEvent(MotionEvent event);

    /**
     * 是否监听外部触摸事件
     * @return boolean
     */
    default boolean watchOutsideTouch() {
        return false;
    }

}
