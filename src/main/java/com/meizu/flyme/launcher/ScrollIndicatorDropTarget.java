/*
 * An enabled drop target that never takes a drop: on every path, acceptDrop returns false after
 * telling the workspace to reject the item, except for folder drags under the drop guard, which
 * are refused without notifying it. The drag callbacks do nothing, and the view consumes every
 * touch. setup must be called before acceptDrop or getDropTargetRect, since both use the launcher
 * or workspace that setup provides.
 */
package com.meizu.flyme.launcher;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ScrollIndicatorDropTarget extends View implements DropTarget
{
    private Workspace workspace;
    private Launcher launcher;

    public void setup(Launcher launcher) {
        this.launcher = launcher;
        workspace  = this.launcher.getWorkspace();
    }

    public void detach() {
        launcher = null;
        workspace = null;
    }

    public ScrollIndicatorDropTarget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isDropEnabled() {
        return true;
    }

    @Override
    public void onDrop(DragObject dragObject) {
    }
    
    @Override
    public void onDragEnter(DragObject dragObject) {
    }
    
    @Override
    public void onDragOver(DragObject dragObject) {
    }

    @Override
    public void onDragExit(DragObject dragObject) {
    }

    @Override
    public void onFlingToDelete(DragObject dragObject, int mX, int mY, PointF v) {
    }

    @Override
    public boolean acceptDrop(DragObject dragObject) {
        // With the drop guard on, folder drags are refused silently and new shortcuts or widgets
        // use rejectNewItemDrop; any other item falls through to rejectDrop.
        if(FeatureFlags.dropGuardSupported && FeatureFlags.dropGuardEnabled){
            if (dragObject.dragSource instanceof Folder){
                return false;
            }else if (dragObject.dragInfo instanceof ShortcutItem || dragObject.dragInfo instanceof WidgetItem){
                this.workspace.rejectNewItemDrop(dragObject);
                return false;
            }
        }
        this.workspace.rejectDrop(dragObject);
        return false;
    }

    @Override
    public void getDropTargetRect(Rect outRect)
    {
        // Bounds come from the drag layer's descendant rect for this view, in drag layer
        // coordinates.
        launcher.getDragLayer().getDescendantRect(this, outRect);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consume every touch event.
        return true;
    }
}
