package com.meizu.flyme.launcher;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Works out the workspace grid from the size of the display: one column for every 80dp of
 * width and one row for every 94dp of height, four to six of each.
 */
public class DynamicGrid {
    private final DeviceProfile profile;

    public DynamicGrid(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float widthDp = metrics.widthPixels / metrics.density;
        float heightDp = metrics.heightPixels / metrics.density;
        profile = new DeviceProfile(clamp((int) (widthDp / 80)), clamp((int) (heightDp / 94)));
    }

    private static int clamp(int cells) {
        return Math.max(4, Math.min(6, cells));
    }

    public DeviceProfile getDeviceProfile() {
        return profile;
    }
}
