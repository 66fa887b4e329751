/*
 * Reports whether a named package is installed as a system app, counting shipped system apps and
 * updated system apps; a null context or name, a failed lookup or missing info all give false.
 */
package com.alnovia.systemui.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class SystemUISharedCommonUtils {
    private static final String TAG = "SystemUISharedCommonUtils";
    private Context mContext;

    private static SystemUISharedCommonUtils sInstance;

    public static boolean isSystemApp(Context context, String pkgName) {
        if (context == null || pkgName == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        boolean ret = false;
        try {
            ApplicationInfo ai = pm.getApplicationInfo(pkgName, 0);
            if (ai == null) {
                return false;
            }
            // Either flag bit makes the result true; the second is checked only when the first is
            // clear.
            ret = (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            if (!ret) {
                ret = (ai.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
