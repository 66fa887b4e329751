/*
 * A text view registered as a drop target that never takes a drop: acceptDrop always returns
 * false, and the drag callbacks do nothing. setup must run before any drag reaches it, because
 * acceptDrop and getHitRectRelativeToDragLayer use the workspace and launcher it stores. release
 * clears both.
 */
package com.meizu.flyme.launcher;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

import com.meizu.flyme.launcher.theme.ThemeManager.ColorManager;

public class TitleView extends TextView implements DropTarget{
    private Workspace workspace;
    private Launcher launcher;

    public void setup(Launcher launcher){
        this.launcher = launcher;
        this.workspace = launcher.getWorkspace();
    }

    public void release(){
        launcher = null;
        workspace = null;
    }
    public TitleView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    @Override
    public boolean isDropEnabled(){
        return true;
    }

    @Override
    public void onFlingToDelete(DropTarget.DragObject dragObject, int x, int y, PointF pointF){
        //no-op
    }

    @Override
    public void onDrop(DropTarget.DragObject dragObject){
        //no-op
    }

    @Override
    public void onDragEnter(DropTarget.DragObject dragObject){
        //no-op
    }

    @Override
    public void onDragExit(DropTarget.DragObject dragObject){
        //no-op
    }

    @Override
    public void onDragOver(DropTarget.DragObject dragObject){
        //no-op
    }

    @Override
    public boolean acceptDrop(DropTarget.DragObject dragObject){
        // The drop is reverted in the workspace unless a folder is open, folder drag-out is
        // enabled and the item came from a Folder; in that case nothing is reverted here.
        if(!FeatureFlags.folderOpened || !FeatureFlags.folderDragOutEnabled || !(dragObject.dragSource instanceof Folder)) {
            workspace.revertDrop(dragObject);
        }
        return false;
    }

    @Override
    public void getHitRectRelativeToDragLayer(Rect rect){
        // Fills rect with this view's bounds in drag layer coordinates.
        launcher.getDragLayer().getDescendantRectRelativeToSelf(this, rect);
    }
    public void updateTextColor() {
        this.setTextColor(ColorManager.getPrimaryColor());
    }
}
