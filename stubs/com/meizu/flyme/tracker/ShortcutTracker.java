package com.meizu.flyme.tracker;

import android.util.Log;

/**
 * Stand-in for the tracker that hands shortcut events to the vendor's usage-statistics service
 * (not rebuilt here): the event is written to the log under "ShortcutTracker".
 */
public class ShortcutTracker {
    private static final ShortcutTracker INSTANCE = new ShortcutTracker();

    public static ShortcutTracker getInstance() {
        return INSTANCE;
    }

    public void onShortcutRemoved(String name, String packageName, String app, int wechat) {
        Log.i("ShortcutTracker", "removed " + name + " of " + packageName + " app=" + app + " wechat=" + wechat);
    }
}
