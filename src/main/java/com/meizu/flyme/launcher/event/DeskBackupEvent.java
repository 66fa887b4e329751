package com.meizu.flyme.launcher.event;

import android.content.Context;

/**
 * Posted on the EventBus when a desk backup restore starts and when it has finished.
 */
public class DeskBackupEvent {
    public final Context context;
    public final boolean start;
    public final boolean finished;

    public DeskBackupEvent(Context context, boolean start, boolean finished) {
        this.context = context;
        this.start = start;
        this.finished = finished;
    }
}
