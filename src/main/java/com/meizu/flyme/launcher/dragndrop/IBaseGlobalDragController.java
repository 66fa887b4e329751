/*
 * Minimal contract for starting a drag of a global drag item from a view.
 */
package com.meizu.flyme.launcher.dragndrop;

import android.view.View;

import com.meizu.flyme.assistant.widgetdrag.GlobalDragItemInfo;

public interface IBaseGlobalDragController {

    boolean startDrag(View v, GlobalDragItemInfo itemInfo);

}
