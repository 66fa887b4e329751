/*
 * Lets a dragged widget host view know when its drag starts and ends, and unregisters after one
 * drag, so it must be added to the drag controller again for each drag.
 */
package com.android.launcher3.widget.dragndrop;

import com.android.launcher3.DropTarget;
import com.android.launcher3.Launcher;
import com.android.launcher3.dragndrop.DragController;
import com.android.launcher3.dragndrop.DragOptions;
import com.android.launcher3.widget.LauncherAppWidgetHostView;

public final class AppWidgetHostViewDragListener implements DragController.DragListener {
    private final Launcher mLauncher;
    private LauncherAppWidgetHostView mAppWidgetHostView;

    public AppWidgetHostViewDragListener(final Launcher launcher) {
        mLauncher = launcher;
    }

    @Override
    public void onDragStart(DropTarget.DragObject dragObject, DragOptions options) {
        // For a drag of anything other than a widget host view, the listener removes itself at
        // once and leaves the stored view as it was.
        if (dragObject.dragView.getContentView() instanceof LauncherAppWidgetHostView) {
            mAppWidgetHostView = (LauncherAppWidgetHostView) dragObject.dragView.getContentView();
            mAppWidgetHostView.startDrag();
        } else {
            mLauncher.getDragController().removeDragListener(this);
        }
    }

    @Override
    public void onDragEnd() {
        // The view is null when no widget drag has started on this listener, so endDrag is
        // skipped, but the listener is still removed.
        if (mAppWidgetHostView != null) {
            mAppWidgetHostView.endDrag();
        }
        mLauncher.getDragController().removeDragListener(this);
    }
}
