package com.meizu.flyme.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The launcher's root view, holding the home screen.
 */
public class Workspace extends FrameLayout {
    public Workspace(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The open folder, or null; folders are not part of this build, so none is ever open.
     */
    public View getOpenFolder() {
        return null;
    }
}
