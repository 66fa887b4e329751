/*
 * TextView that gives AccessibilityKeyHelper the first chance at every key press and key release.
 * When the helper returns true, the event counts as consumed and TextView's own key handling is
 * skipped; otherwise the event falls through to the superclass.
 */
package com.meizu.flyme.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.TextView;

public class AccessibleTabView extends TextView {
	
	public AccessibleTabView(Context context) {
        super(context);
    }

    public AccessibleTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccessibleTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (AccessibilityKeyHelper.handleKeyEvent(this, keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (AccessibilityKeyHelper.handleKeyEvent(this, keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
