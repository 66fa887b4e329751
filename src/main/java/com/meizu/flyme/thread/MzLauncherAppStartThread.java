/*
 * Records a launch from a workspace item as usage statistics on a background thread. run reads the
 * package name from the launch intent and a location label for the item, sleeps two seconds, and
 * then sends one record to the usage-stats singleton. The item type decides whether that is a
 * shortcut-start or an app-start record. The app-start path also gathers version data, an APK MD5
 * cached in a string store keyed by package name, connectivity, privacy-mode state and clone
 * status. Any exception, including a package lookup failure, is printed and no record is sent.
 */
package com.meizu.flyme.thread;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.android.launcher3.LauncherSettings;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.meizu.flyme.launcher.MzLauncher;
import com.meizu.flyme.launcher.appclone.AppClone;
import com.meizu.flyme.launcher.privacymode.PrivacyModeManager;
import com.meizu.flyme.launcher.utils.MzCommonUtils;
import com.meizu.flyme.launcher.utils.MzUsageStatsUtils;

import java.io.File;

public class MzLauncherAppStartThread extends Thread {

    private MzLauncher mLauncher;
    private Intent mStartIntent;
    private Object mStartTag;
    private static final String TAG = "Launcher.AppStartThread";
    /**
     * Passed unchanged as the last argument of the app-start record; shortcut starts do not use
     * it.
     */
    private boolean mExistRedPoint = false;

    public MzLauncherAppStartThread(MzLauncher launcher, Intent intent, Object startTag, boolean existRedPoint) {
        this.mLauncher = launcher;
        this.mStartIntent = intent;
        this.mStartTag = startTag;
        this.mExistRedPoint = existRedPoint;
    }

    public void run() {
        try {
            // Only a WorkspaceItemInfo tag produces a record; a null tag or any other type makes
            // run do nothing.
            if (mStartTag != null && mStartTag instanceof WorkspaceItemInfo) {
                WorkspaceItemInfo item = (WorkspaceItemInfo) mStartTag;
                // Package and location are read before the sleep; an empty package name (null
                // intent, or neither package nor component) skips reporting entirely.
                String packageName = getPackageName(mStartIntent);
                String where = getWhere(item);

                // Blocks only this worker thread; an interrupt throws InterruptedException, which
                // is caught below, and nothing is recorded.
                Thread.sleep(2000);

                if (packageName != null && !"".equals(packageName)) {
                    // Regular and deep shortcuts both take the shortcut path; every other item
                    // type is reported as an app start.
                    if (item.itemType == LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT
                            || item.itemType == LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT) {
                        collectShortcutStart(item, packageName, where);
                    } else {
                        collectAppStart(item, packageName, where);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void collectShortcutStart(WorkspaceItemInfo item, String packageName, String where) {
        // Only items placed directly on the desktop or hotseat count as outside a folder; any
        // other container counts as in a folder.
        boolean inFolder = true;
        if (item.container == LauncherSettings.Favorites.CONTAINER_DESKTOP
                || item.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
            inFolder = false;
        }
        // 微信快捷方式上报时标记为1，其余为0
        if ("com.tencent.mm".equals(packageName)
                && "com.tencent.mm.action.WX_SHORTCUT".equals(mStartIntent.getAction())) {
            MzUsageStatsUtils.getInstance().collectShortcutStart(item.title.toString(),
                    packageName, inFolder, item.cellX, item.cellY,
                    mStartIntent.getStringExtra("EXTRA_APP"), where, 1);

        } else {
            MzUsageStatsUtils.getInstance().collectShortcutStart(item.title.toString(),
                    packageName, inFolder, item.cellX, item.cellY,
                    mStartIntent.getStringExtra("EXTRA_APP"), where, 0);
        }
    }

    private void collectAppStart(WorkspaceItemInfo item, String packageName, String where)
            throws PackageManager.NameNotFoundException {
        //获取APP(package)版本号
        PackageInfo info = mLauncher.getPackageManager().getPackageInfo(packageName,
                PackageManager.MATCH_UNINSTALLED_PACKAGES);
        // When info is null the version code is sent as "-1" and the version name as "error".
        long versionCode = info != null ? info.getLongVersionCode() : -1;

        String flymeVersionCode = info != null ? info.versionName : "error";

        //获取APP(package)的md5，按文件修改时间缓存
        File file = new File(MzCommonUtils.getApkFilePath(mLauncher, packageName));
        // The cached entry has the form "<lastModified>#<md5>". For example, a stored "12345#abc"
        // with the APK still at modification time 12345 reuses "abc", while any other time
        // recomputes the hash and overwrites the entry. With no entry, the default "" splits into
        // one empty element, which never equals a numeric time, so the hash is computed.
        long lastModify = file.lastModified();
        String md5Date = MzCommonUtils.getString(packageName, "");
        String[] md5Dates = md5Date.split("#");
        String md5 = "";
        if (md5Dates[0].equals(String.valueOf(lastModify))) {
            md5 = md5Dates[1];
        } else {
            md5 = MzCommonUtils.createMD5(file.getPath());
            md5Date = String.valueOf(lastModify) + "#" + md5;
            MzCommonUtils.setString(packageName, md5Date);
        }

        // 应用名称，应用包名，网络状态，是否在文件夹内，位置（X,Y），APP版本号，版本名
        boolean inFolder = true;
        if (item.container == LauncherSettings.Favorites.CONTAINER_DESKTOP
                || item.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
            inFolder = false;
        }

        boolean isPrivacyAppStart = false;
        // Reported as 1 only when the item sits on the privacy-mode screen and privacy mode is
        // currently running, otherwise 0.
        if (item.screenId == PrivacyModeManager.getInstance().getPrivacyModeScreenId() && PrivacyModeManager.getInstance().isPrivacyModeRunning()) {
            isPrivacyAppStart = true;
        }
        MzUsageStatsUtils.getInstance().collectAppStart(item.title.toString(), packageName,
                MzCommonUtils.checkConnectivity(mLauncher), inFolder, item.cellX, item.cellY,
                versionCode + "", flymeVersionCode, md5, isPrivacyAppStart ? 1 : 0, false, where,
                AppClone.isCloneApp(item), mExistRedPoint);
    }

    /**
     * Prefers the intent's explicit package, falls back to its component's package, and returns ""
     * instead of null, so the emptiness check in run covers every missing case.
     */
    private String getPackageName(Intent intent) {
        if (intent != null) {
            String packageName = intent.getPackage();
            if (packageName == null && intent.getComponent() != null) {
                packageName = intent.getComponent().getPackageName();
            }
            if (packageName != null) {
                return packageName;
            }
        }
        return "";
    }

    /**
     * 添加应用启动的位置参数
     */
    private String getWhere(WorkspaceItemInfo item) {
        // A desktop item gives its workspace page index as text, so a screen at page 2 gives "2".
        // The hotseat gives "dock" and any other container gives "folder". A desktop item with no
        // workspace falls through to "".
        if (item.container == LauncherSettings.Favorites.CONTAINER_DESKTOP) {
            if (mLauncher.getWorkspace() != null) {
                return String.valueOf(mLauncher.getWorkspace()
                        .getPageIndexForScreenId(item.screenId));
            }
        } else if (item.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
            return "dock";
        } else {
            return "folder";
        }
        return "";
    }

}
