/*
 * Asks the package manager which activities of one package answer the MAIN/LAUNCHER intent.
 */
package com.meizu.flyme.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

public class AppQueryHelper {
    /**
     * The launcher activities (MAIN, LAUNCHER) of one package.
     */
    public static List<ResolveInfo> queryLauncherActivities(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(packageName);
        // Flags 0 uses default matching, and a package with no matches gives an empty list.
        return context.getPackageManager().queryIntentActivities(intent, 0);
    }
}
