/*
 * Static checks that decide whether a widget may be dragged as an overlay, based on whether its
 * package is a system app or on the assistant white list, and on its cell span.
 */
package com.meizu.flyme.assistant.widgetdrag;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class GlobalDragWidgetHelper {

    public static boolean isAssistantWidgetWhiteList(ComponentName componentName) {
        if (componentName != null) {
            return isAssistantWidgetWhiteList(componentName.getPackageName());
        }
        return false;
    }

    public static boolean isAssistantWidgetWhiteList(String pkgName) {
        return GlobalDragConstant.WIDGET_ASSISTANT_WHITE_LIST.contains(pkgName);
    }

    /**
     * Only FLAG_SYSTEM is tested, so a package flagged only as an updated system app gives false.
     * A null or uninstalled package gives false, and the context must be non-null.
     */
    public static boolean isSystemApp(Context context, String pkg) {
        PackageManager pm = context.getPackageManager();
        boolean ret = false;
        if (pkg != null) {
            try {
                PackageInfo info = pm.getPackageInfo(pkg, 0);
                if (info != null) {
                    if (info.applicationInfo != null) {
                        ret = (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
        return ret;
    }

    /**
     * System apps may drag a 2x2 widget or any widget 4 or 5 cells wide; white-listed packages may
     * drag only widgets 4 or 5 wide. For example, a white-listed non-system 2x2 widget gives
     * false.
     */
    public static boolean canDragWidgetOverlay(Context context, String pkg, int spanX, int spanY) {
        return (isSystemApp(context, pkg) && ((spanX == 2 && spanY == 2) || spanX == 4 || spanX == 5)) || (isAssistantWidgetWhiteList(pkg) && (spanX == 4 || spanX == 5));
    }
}
