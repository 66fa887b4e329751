/*
 * Immutable pair of a drag token and a window session, the session kept as a plain Object; both
 * are set in the constructor and only read back.
 */
package com.meizu.flyme.assistant.widgetdrag;

import android.os.IBinder;

public class DragViewAttachInfo {
    private final IBinder dragToken;
    private final Object windowSession;


    public DragViewAttachInfo(IBinder dragToken, Object windowSession) {
        this.dragToken = dragToken;
        this.windowSession = windowSession;
    }


    public IBinder getDragToken() {
        return dragToken;
    }


    public Object getWindowSession() {
        return windowSession;
    }
}
