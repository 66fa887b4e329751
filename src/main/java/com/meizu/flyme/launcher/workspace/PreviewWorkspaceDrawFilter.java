/*
 * A DrawFilter that filters nothing itself and only carries a bitmask for drawing code. Each flag
 * is a distinct power of two, so flags combine with bitwise OR.
 */
package com.meizu.flyme.launcher.workspace;

import android.graphics.DrawFilter;

public class PreviewWorkspaceDrawFilter extends DrawFilter {
    // "Mask" indicating what parts of the Workspace are being drawn.
    public static final int FLAG_DRAW_NONE = 0;
    public static final int FLAG_DRAW_SELECTION_DOT = 1;
    public static final int FLAG_DRAW_NOTIFICATION_DOT = 1 << 1;
    public static final int FLAG_DRAW_WIDGET_DELETE_ICON = 1 << 2;
    public static final int FLAG_DRAW_ICON_TEXT = 1 << 3;
    public static final int FLAG_DRAW_BLUE_POINT = 1 << 4;
    public static final int FLAG_DRAW_PUSH_INFO = 1 << 5;

    /**
     * Starts with no bits set; WorkspacePreviewProvider sets the filter on its canvas without
     * changing this value.
     */
    public int flags = FLAG_DRAW_NONE;
}
