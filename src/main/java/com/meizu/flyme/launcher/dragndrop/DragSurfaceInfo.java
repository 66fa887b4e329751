/*
 * Immutable holder that pairs a drag surface with its app widget id; the controller contract
 * stores and returns it.
 */
package com.meizu.flyme.launcher.dragndrop;

import android.view.SurfaceControl;

public class DragSurfaceInfo {

        public final SurfaceControl dragSurface;
        public final int appWidgetId;

        public DragSurfaceInfo(SurfaceControl dragSurface, int appWidgetId) {
            this.dragSurface = dragSurface;
            this.appWidgetId = appWidgetId;
        }
}
