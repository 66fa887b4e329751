/*
 * ImageView subclass that only forwards each of its three constructors to ImageView and adds no
 * drawing, layout or touch behavior of its own.
 */
package com.meizu.flyme.launcher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class DragWidgetImageWrapper extends ImageView {

    public DragWidgetImageWrapper(Context context) {
        super(context);
    }

    public DragWidgetImageWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragWidgetImageWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
