/*
 * Reloads launcher icons at most once per system build. isReloadEnabled compares the build display
 * id with the one saved in preferences, and reloadAllIcons saves the new id before doing the work,
 * so a second call on the same build is rejected. The workspace refresh is posted to the main
 * handler and skipped if no launcher is registered when it runs, while the custom theme icon load
 * is called directly from the calling thread.
 */
package com.meizu.flyme.launcher.utils;

import android.content.Context;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.flyme.launcher.MzLauncher;
import com.meizu.flyme.launcher.component.Dependency;
import com.meizu.flyme.launcher.iconpack.IconPackUtils;
import com.meizu.flyme.launcher.iconpack.ThemeIconPackLoader;

@Deprecated
public class MzIconUpdateUtils {
    private static final String TAG = "Launcher.MzIconUpdate";

    public static boolean isReloadEnabled(Context context) {
        String version = SystemProperties.get("ro.build.display.id");
        // A blank id never reloads, so an empty id is never saved.
        if (TextUtils.isEmpty(version)) {
            Log.i(TAG, "No version, reject!");
            return false;
        }
        String reloaded = FlymePrefs.RELOAD_ICON_VERSION.get(context);
        if (!version.equals(reloaded)) {
            Log.i(TAG, "Schedule reload");
            return true;
        }
        Log.i(TAG, "Same version, reject!");
        return false;
    }

    public static void reloadAllIcons(Context context) {
        if (isReloadEnabled(context)) {
            FlymePrefs.RELOAD_ICON_VERSION.put(context, SystemProperties.get("ro.build.display.id"));
            Dependency.get(Dependency.MAIN_HANDLER)
                    .post(() -> {
                        MzLauncher launcher = Dependency.get(MzLauncher.class);
                        if (launcher != null) {
                            IconPackUtils.INSTANCE.get(context).getWorkspaceIconUpdater()
                                    .updateWorkspaceViews(launcher);
                            Log.i(TAG, "Reload all icons finish");
                        }
                    });
            ThemeIconPackLoader.loadAllCustomThemeIcon(context);
        }
    }
}
