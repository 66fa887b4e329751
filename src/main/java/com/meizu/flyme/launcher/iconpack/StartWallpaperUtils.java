/*
 * Opens wallpaper screens through implicit intents that mark the caller as the launcher, add a
 * category and set the new-task flag. If no activity matches, the error is logged instead of
 * thrown.
 */
package com.meizu.flyme.launcher.iconpack;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class StartWallpaperUtils {
    private static final String TAG = "StartWallpaperUtils";
    /**
     * 用于启动壁纸中心
     */
    public static void startWallpaperActivity(Context context) {
        Intent intent = new Intent("com.meizu.customizecenter.wallpaper.export");
        intent.putExtra("caller_of_wallpaper_library", "launcher");
        intent.addCategory("com.meizu.flyme.launcher.recent.task.notshow");
        // NEW_TASK lets a non-activity context start the screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "Unable to launch intent=" + intent, e);
        }
    }

    /**
     * 用于启动壁纸设置页面
     */
    public static void startSimpleWallpaperActivity(Context context) {
        Intent intent = new Intent("com.meizu.wallpapersetting.WALLPAPER_LIBRARY");
        intent.putExtra("caller_of_wallpaper_library", "launcher");
        intent.addCategory("com.meizu.flyme.launcher.recent.task.notshow");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Unlike startWallpaperActivity, resolution here is limited to one named package.
        intent.setPackage("com.meizu.wallpapersetting");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "Unable to launch intent=" + intent, e);
        }
    }
}
