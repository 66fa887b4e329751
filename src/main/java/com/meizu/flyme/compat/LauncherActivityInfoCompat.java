/*
 * Wraps one LauncherActivityInfo that LauncherAppsCompat builds for each launcher activity it
 * lists, and gives out its component name.
 */
package com.meizu.flyme.compat;

import android.content.ComponentName;
import android.content.pm.LauncherActivityInfo;

public class LauncherActivityInfoCompat {
    private final LauncherActivityInfo info;

    LauncherActivityInfoCompat(LauncherActivityInfo info) {
        this.info = info;
    }

    public ComponentName getComponentName() {
        return info.getComponentName();
    }
}
