/*
 * Reacts to several broadcasts for the launcher. The search-cling action sets the
 * show_search_cling preference to true if it is not already set. The launcher action marks a
 * launch as pending and starts Launcher. Every other action, including a null one, reports the
 * current default home package. Boot-completed and date-change broadcasts also refresh the data
 * manager after that report.
 */
package com.meizu.flyme.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.meizu.flyme.report.HomePackageReporter;

public class BootCompletedReceiver extends BroadcastReceiver {
    private String bootCompletedAction = Intent.ACTION_BOOT_COMPLETED;
    private String dateChangeAction = "notify.launcher.date.change";
    private String searchClingAction = "com.meizu.launcher.search.cling";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action != null && action.equals(searchClingAction)) {
            if (!FeatureFlags.readBooleanPref(context, "show_search_cling")) {
                FeatureFlags.writeBooleanPref(context, "show_search_cling", true);
            }
        } else if (action != null && action.equals(Launcher.ACTION_LAUNCHER)) {
            LauncherContext.launchPending = true;
            Intent primaryLauncher = new Intent(context, Launcher.class);
            primaryLauncher.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an activity.
            context.startActivity(primaryLauncher);
        } else {
            HomePackageReporter.getInstance().reportHomePackage(getHomePackageName(context));
        }

        if(TextUtils.equals(bootCompletedAction,action)
                || TextUtils.equals(dateChangeAction, action)){
            LauncherContext.getInstance().getDataManager().refreshOnDateChange(context);
        }
    }
    /**
     * Resolves the default HOME activity. It returns null when nothing resolves, "unSelect" when
     * the resolution lands on the system chooser, and otherwise the resolved package name.
     */
    public static String getHomePackageName(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, 0);
        if (resolveInfo == null || resolveInfo.activityInfo == null) {
            return null;
        } else {
            // "android" is the resolver chooser, so no default home is selected
            if (resolveInfo.activityInfo.packageName.equals("android")){
                return "unSelect";
            }
            return resolveInfo.activityInfo.packageName;
        }
    }
}
