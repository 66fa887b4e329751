/*
 * A linear layout that consumes touches, and once a clickable child is registered it passes only
 * touches inside that child's area on to its children. Every constructor wraps the context through
 * ThemeContextHelper.
 */
package com.meizu.flyme.launcher;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.meizu.flyme.theme.ThemeContextHelper;

public class UninstallLayout extends LinearLayout {

    private Rect clickableRect = null;

    public UninstallLayout(Context context, AttributeSet attrs, int defStyle) {
        super(ThemeContextHelper.wrapContext(context, true, true), attrs, defStyle);
    }

    public UninstallLayout(Context context) {
        this(ThemeContextHelper.wrapContext(context, true, true), null);
    }

    public UninstallLayout(Context context, AttributeSet attrs) {
        this(ThemeContextHelper.wrapContext(context, true, true), attrs, 0);
    }

    public void setClickableChild(View child) {
        if (child != null) {
            if (clickableRect == null) {
                clickableRect = new Rect();
            }
            // Stores the child's visible area at call time; a null child leaves any earlier rect
            // in place.
            child.getGlobalVisibleRect(clickableRect);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Touches outside the rect are intercepted and consumed by onTouchEvent; with no rect set,
        // nothing is intercepted. Example: for rect (100, 200)-(300, 260), a touch at (150, 230)
        // reaches the children and one at (150, 500) is swallowed.
        return !(clickableRect == null || clickableRect.contains((int) ev.getX(), (int) ev.getY()));
    }

}
