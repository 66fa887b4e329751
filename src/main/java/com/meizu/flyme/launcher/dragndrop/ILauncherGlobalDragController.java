/*
 * Launcher-side contract for global widget drags, built on the base startDrag entry point. It
 * pairs register and unregister with a Launcher, answers enable and in-progress queries, and holds
 * the drag bitmap, surface, attach info and drop animator. It also reports the drop result and
 * resets state once a drag finishes.
 */
package com.meizu.flyme.launcher.dragndrop;

import android.animation.Animator;
import android.graphics.Bitmap;

import com.android.launcher3.DropTarget;
import com.android.launcher3.Launcher;
import com.meizu.flyme.assistant.widgetdrag.DragViewAttachInfo;

public interface ILauncherGlobalDragController extends IBaseGlobalDragController {

    boolean isGlobalDragEnable();

    boolean isGlobalDragging();

    void setLauncherWidgetDragCallback(WidgetDragOverlayManager.LauncherWidgetDrag launcherWidgetCallback);

    void setDragViewCacheBitmap(Bitmap dragOutLineView);

    Bitmap getDragViewCacheBitmap();


    DragSurfaceInfo getDragSurface();

    void setDragSurface(DragSurfaceInfo dragSurfaceInfo);

    void register(Launcher launcher);

    void unregister();

    void sendDropResult(boolean success);

    void startDragToAssistant();

    void setDragViewAttachInfo(DragViewAttachInfo dragViewAttachInfo);

    DragSurfaceAnimInfo getDragSurfaceAnimInfo();

    void resetAfterFinishDrag(boolean globalDragSuccess);

    void setDragSurfaceDropAnimator(Animator animator);

    /**
     * These default to no-ops, so implementations without drag alarms can leave both out.
     */
    default void setDragAlarm(DropTarget.DragObject d) {}

    default void cancelDragAlarm() {}

}
