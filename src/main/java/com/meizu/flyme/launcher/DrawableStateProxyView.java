/*
 * Mirrors its own pressed and hovered state onto another view in the same parent, chosen by a
 * resource id from its XML attributes, each time its drawable state changes.
 */
package com.meizu.flyme.launcher;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class DrawableStateProxyView extends LinearLayout {
    private int proxiedViewId;
    private View proxiedView;

    public DrawableStateProxyView(Context context) {
        this(context, null);
    }

    public DrawableStateProxyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawableStateProxyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray arr = context.obtainStyledAttributes(
                attrs, ResourceStyleables.StyleableIds.DrawableStateProxyView, defStyle, 0);
        // Attribute 0 of the styleable gives the target id, or -1 when it is not set.
        proxiedViewId = arr.getResourceId(0, -1);
        arr.recycle();

        // Use this view just for proxying drawable state
        setFocusable(false);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (proxiedView == null) {
            // Looked up lazily through the parent and cached once found; while it is still null,
            // the lookup is retried on each change.
            proxiedView = ((View) getParent()).findViewById(proxiedViewId);
        }
        if (proxiedView != null) {
            proxiedView.setPressed(isPressed());
            proxiedView.setHovered(isHovered());
        }
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        return false;
    }
}
