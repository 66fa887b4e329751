/*
 * Lists a package's launcher activities for a user through the LauncherApps system service, and
 * wraps each one in LauncherActivityInfoCompat.
 */
package com.meizu.flyme.compat;

import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher activities of a package for a user, through LauncherApps.
 */
public class LauncherAppsCompat {
    private final LauncherApps launcherApps;

    private LauncherAppsCompat(Context context) {
        launcherApps = context.getSystemService(LauncherApps.class);
    }

    /**
     * Builds a new wrapper on each call; nothing is cached.
     */
    public static LauncherAppsCompat getInstance(Context context) {
        return new LauncherAppsCompat(context);
    }

    /**
     * Returns a new list in the order LauncherApps gives. A package with no launcher activities
     * gives an empty list.
     */
    public List<LauncherActivityInfoCompat> getActivityList(String packageName, UserHandleCompat user) {
        List<LauncherActivityInfoCompat> list = new ArrayList<>();
        for (LauncherActivityInfo info : launcherApps.getActivityList(packageName, user.getUser())) {
            list.add(new LauncherActivityInfoCompat(info));
        }
        return list;
    }
}
