/*
 * Records launcher user actions as analytics events through UsageStatsProxy3 and mirrors most of
 * them to the log. Callers share one eagerly created instance from getInstance. initUsageStats
 * must run first, because it sets up the proxy that onEvent forwards to and stores the context
 * that the push reporters pass to UxIPUtils. Each collect method builds a map of string properties
 * and hands it to onEvent with a null page name. Some reports are throttled by timestamps kept in
 * MzCommonUtils storage, and the push and app-list reports run on newly created background
 * threads.
 */
package com.meizu.flyme.launcher.utils;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.BuildExt;
import android.os.Process;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.util.Log;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.folder.FolderIcon;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.views.ActivityContext;
import com.meizu.cloud.pushsdk.handler.impl.model.PlatformMessage;
import com.meizu.cloud.pushsdk.util.UxIPUtils;
import com.meizu.flyme.launcher.LauncherDebugConfig;
import com.meizu.flyme.launcher.MzLauncher;
import com.meizu.flyme.launcher.component.Dependency;
import com.meizu.flyme.launcher.deviceprofile.FlymeDeviceProfile;
import com.meizu.flyme.launcher.extras.iconbadge.BadgeManager;
import com.meizu.flyme.launcher.folder.FlymeBigFolderIcon;
import com.meizu.flyme.launcher.iconpack.AppIconPackLoader;
import com.meizu.flyme.launcher.model.LauncherMainSettingsDataStore;
import com.meizu.flyme.launcher.observer.SwipeUpSearchSettingsHelper;
import com.meizu.flyme.launcher.push.PushInfo;
import com.meizu.flyme.launcher.variantlayout.VariantLayoutCompat;
import com.meizu.flyme.launcher.widget.BaseFlymeAppWidgetHostView;
import com.meizu.statsapp.v3.InitConfig;
import com.meizu.statsapp.v3.PkgType;
import com.meizu.statsapp.v3.UsageStatsProxy3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class MzUsageStatsUtils {
    /**
     * Log tag shared by printLog and the debug push logs, so filtering on it shows the mirrored
     * events.
     */
    public static final String TAG = "Launcher.MobEvent";

    /**
     * Created when the class loads, but it has no context until initUsageStats runs.
     */
    private static final MzUsageStatsUtils mInstance = new MzUsageStatsUtils();
    /**
     * Application context stored by initUsageStats and read only by the push reporters, which
     * would pass null to UxIPUtils if they ran before init.
     */
    private Context mContext;
    /**
     * Private, so the instance from getInstance is the only one.
     */
    private MzUsageStatsUtils() {
    }
    public static MzUsageStatsUtils getInstance() {
        return mInstance;
    }

    /**
     * Must run before any collect method, since onEvent calls UsageStatsProxy3.getInstance(),
     * which relies on the init call made here. The application context is kept rather than the
     * Application object itself.
     */
    public void initUsageStats(Application application) {
        mContext = application.getApplicationContext();

        InitConfig initConfig = new InitConfig();
        // Offline mode is always set, while the international flag is set only on international
        // builds and is otherwise left at the InitConfig default.
        initConfig.setOffline(true);
        if (BuildExt.isProductInternational()) {
            initConfig.setInternational(true);
        }
        // Registers the proxy as an app-type package, using the key and the config built above.
        UsageStatsProxy3.init(application,PkgType.APP, "YOUR_USAGE_STATS_APP_KEY",initConfig);
        Log.i(TAG, "Initialize mob");
    }

    /**
     * Single path through which every event here reaches the proxy. Every call site passes a null
     * page name, and events without data pass a null map.
     */
    private void onEvent(String eventName, String pageName, Map<String, String> properties) {
        UsageStatsProxy3.getInstance().onEvent(eventName,pageName,properties);
    }

    /**
     * Builds one line of the form "Mob Event: action, p1  p2  ", with each param followed by two
     * spaces. For example, printLog("apps_count", 12) logs "Mob Event: apps_count, 12  ". A call
     * with no varargs passes an empty array, not null, so the ", " separator is still appended.
     */
    private void printLog(String action, Object... params) {
        String logStr = "Mob Event: " + action;
        if (params != null) {
            logStr += ", ";
            for (Object p : params) {
                logStr += p + "  ";
            }
        }
        Log.i(TAG, logStr);
    }

    /**
     * Reports a launch from the launcher. Plain booleans become "true"/"false" through string
     * concatenation, while the clone and badge flags are encoded as "1"/"0".
     */
    public void collectAppStart(String title, String packageName, boolean network, boolean isInFolder, int cellX,
                                int cellY,String versionCode,String versionName,String md5,int privacyStatus, boolean protectionState,String where,
                                boolean isClone,boolean existRedPoint){
        String MOBEVENT_APP_START = "boot_app";

        Map<String, String> bootAPPStart = new HashMap<String,String>();

        bootAPPStart.put("packagename",packageName);
        bootAPPStart.put("app_title",title);
        bootAPPStart.put("network_status",network+"");
        bootAPPStart.put("app_isInFolder",isInFolder+"");
        bootAPPStart.put("app_CellX",cellX+"");
        bootAPPStart.put("app_CellY",cellY+"");
        bootAPPStart.put("app_versionCode",versionCode);
        bootAPPStart.put("app_versionName",versionName);
        bootAPPStart.put("app_md5",md5);
        bootAPPStart.put("privacy_status",String.valueOf(privacyStatus));
        bootAPPStart.put("protection_state",protectionState+"");
        bootAPPStart.put("where",where);
        bootAPPStart.put("clone",isClone ? "1" : "0");
        bootAPPStart.put("badge",existRedPoint ? "1" : "0");

        // The general boot_app event is sent before the video check, so every launch is counted
        // even when the video branch returns early.
        onEvent(MOBEVENT_APP_START,null,bootAPPStart);
        printLog(MOBEVENT_APP_START, title, packageName, network, isInFolder, cellX, cellY,versionCode,versionName,md5,privacyStatus,
                protectionState,where,isClone,existRedPoint);

        //视频应用启动统计
        if(packageName!=null && (packageName.equals("com.youku.phone") || packageName.equals("com.tencent.qqlive") || packageName.equals("com.meizu.media.video"))){
            //针对视频类应用增加 first_boot_app 事件; RECORD_VIDEO_APP_PACKAGE_NAME 记录已启动过的视频应用

            String MOBEVENT_VIDEO_APP = "first_boot_app";
            // The storage key for launched video packages reuses the event name as its text.
            String RECORD_VIDEO_APP_PACKAGE_NAME = "first_boot_app";
            Map<String, String> bootVideo = new HashMap<String,String>();
            // The stored value is a ";"-joined list that starts with ";" because the default is
            // empty. After two video launches it reads ";a;b".
            String mData = MzCommonUtils.getString(RECORD_VIDEO_APP_PACKAGE_NAME, "");

            // A package already present in the recorded string ends the method here, so
            // first_boot_app is sent at most once per package while the stored string persists.
            if(mData.contains(packageName)){
                return;
            }
            mData = mData+";"+packageName;
            // The list is saved before the event is sent, so it is marked as seen even if the send
            // does not happen.
            MzCommonUtils.setString(RECORD_VIDEO_APP_PACKAGE_NAME,mData);
            bootVideo.put("value",packageName);
            onEvent(MOBEVENT_VIDEO_APP,null,bootVideo);
            printLog(MOBEVENT_VIDEO_APP, packageName);
        }
    }

    /**
     * Reports a shortcut launch. rpkname is concatenated with "", so a null becomes the text
     * "null" instead of a null map value. wxapp is sent as its decimal value.
     */
    public void collectShortcutStart(String title, String packageName,boolean isInFolder,int cellX,int cellY,
                                     String rpkname, String where, int wxapp){
        String MOBEVENT_SHORTCUT_START = "boot_shortcut";
        Map<String, String> bootSHORTCUTStart = new HashMap<String,String>();
        bootSHORTCUTStart.put("packagename",packageName);
        bootSHORTCUTStart.put("app_title",title);
        bootSHORTCUTStart.put("app_isInFolder",isInFolder+"");
        bootSHORTCUTStart.put("app_CellX",cellX+"");
        bootSHORTCUTStart.put("app_CellY",cellY+"");
        bootSHORTCUTStart.put("rpkname",rpkname+"");
        bootSHORTCUTStart.put("where",where);
        bootSHORTCUTStart.put("wxapp",String.valueOf(wxapp));
        onEvent(MOBEVENT_SHORTCUT_START,null,bootSHORTCUTStart);
        printLog(MOBEVENT_SHORTCUT_START, title, packageName,isInFolder,isInFolder,cellX,cellY, rpkname, where, wxapp);
    }

    /**
     * source is always "1", and the status number is sent under the key "type".
     */
    public void collectCloseAppPrivateStatus(String packageName, int status) {
        String MOBEVENT_CLOSE_APP_PRIVATE_STATUS = "close_another";
        Map<String, String> map = new HashMap<String, String>();
        map.put("source", "1");
        map.put("app_name", packageName);
        map.put("type",status+"");
        onEvent(MOBEVENT_CLOSE_APP_PRIVATE_STATUS, null, map);
        printLog(MOBEVENT_CLOSE_APP_PRIVATE_STATUS, packageName,status);
    }

    /**
     * Same shape as close_another, but the status is sent under the key "status".
     */
    public void collectSetAppIsPrivate(String packageName, int status) {
        String MOBEVENT_SET_APP_IS_PRIVATE = "another_protected";
        Map<String, String> map = new HashMap<String, String>();
        map.put("source", "1");
        map.put("app_name", packageName);
        map.put("status",status+"");
        onEvent(MOBEVENT_SET_APP_IS_PRIVATE, null, map);
        printLog(MOBEVENT_SET_APP_IS_PRIVATE, packageName,status);
    }

    /**
     * Carries the same first nine properties as boot_app, keyed identically, so both events can be
     * matched by package and position.
     */
    public void collectUninstall(String title, String packageName, boolean network, boolean isInFolder,
                                 int cellX, int cellY,String versionCode,String versionName,String md5){
        String MOBEVENT_UNINSTALL_APP = "uninstall_app";
        Map<String, String> map = new HashMap<String,String>();
        map.put("packagename",packageName);
        map.put("app_title",title);
        map.put("network_status",network+"");
        map.put("app_isInFolder",isInFolder+"");
        map.put("app_CellX",cellX+"");
        map.put("app_CellY",cellY+"");
        map.put("app_versionCode",versionCode);
        map.put("app_versionName",versionName);
        map.put("app_md5",md5);
        onEvent(MOBEVENT_UNINSTALL_APP,null,map);
        printLog(MOBEVENT_UNINSTALL_APP, packageName,network, isInFolder, cellX, cellY,versionCode,versionName,md5);
    }

    /**
     * A null component reports nothing. The screen id and spans are sent as decimal text, and the
     * system-widget flag as "1"/"0".
     */
    public void collectWidgetAdded(ComponentName cn, long screen, int cellX, int cellY,
                                   int spanX, int spanY, boolean isMzSystemWidget) {
        if (cn == null) {
            return;
        }
        String MOBEVENT_ADD_WIDGET = "add_widget";
        String pkgName = cn.getPackageName();
        String providerClass = cn.getClassName();
        Map<String, String> map = new HashMap<String,String>();
        map.put("packagename", pkgName);
        map.put("providerclass", providerClass);
        map.put("screen", String.valueOf(screen));
        map.put("cellX", String.valueOf(cellX));
        map.put("cellY", String.valueOf(cellY));
        map.put("spanX", String.valueOf(spanX));
        map.put("spanY", String.valueOf(spanY));
        map.put("system_widget", isMzSystemWidget ? "1" : "0");
        onEvent(MOBEVENT_ADD_WIDGET,null,map);
        printLog(MOBEVENT_ADD_WIDGET, pkgName, providerClass, screen, cellX, cellY, spanX, spanY);
    }

    /**
     * Sends the same properties as add_widget without the system-widget flag. cn is dereferenced
     * directly, so callers must pass a non-null component.
     */
    public void collectWidgetRemoved(ComponentName cn, long screen, int cellX, int cellY,
                                     int spanX, int spanY) {
        String MOBEVENT_REMOVE_WIDGET = "del_widget";
        String pkgName = cn.getPackageName();
        String providerClass = cn.getClassName();
        Map<String, String> map = new HashMap<String,String >();
        map.put("packagename", pkgName);
        map.put("providerclass", providerClass);
        map.put("screen", screen+"");
        map.put("cellX", cellX+"");
        map.put("cellY", cellY+"");
        map.put("spanX", spanX+"");
        map.put("spanY", spanY+"");
        onEvent(MOBEVENT_REMOVE_WIDGET,null,map);
        printLog(MOBEVENT_REMOVE_WIDGET, pkgName, providerClass, screen, cellX, cellY, spanX, spanY);
    }

    /**
     * Events without properties, like this one, pass a null map to onEvent.
     */
    public void collectClickAddWidgetBtn() {
        String MOBEVENT_CLICK_ADD_WIDGET = "enter_addwidget";
        onEvent(MOBEVENT_CLICK_ADD_WIDGET,null,null);
        printLog(MOBEVENT_CLICK_ADD_WIDGET);
    }

    public void collectClickChangeWallpaperBtn() {
        String MOBEVENT_CLICK_CHANGE_WALLPAPER = "enter_wallpaperchange";
        onEvent(MOBEVENT_CLICK_CHANGE_WALLPAPER,null,null);
        printLog(MOBEVENT_CLICK_CHANGE_WALLPAPER);
    }

    public void collectAutoAlignToTop() {
        String MOBEVENT_AUTO_ALIGN_TO_TOP = "align_top";
        onEvent(MOBEVENT_AUTO_ALIGN_TO_TOP,null,null);
        printLog(MOBEVENT_AUTO_ALIGN_TO_TOP);
    }

    public void collectAutoAlignToBottom() {
        String MOBEVENT_AUTO_ALIGN_TO_BOTTOM = "align_bottom";
        onEvent(MOBEVENT_AUTO_ALIGN_TO_BOTTOM,null,null);
        printLog(MOBEVENT_AUTO_ALIGN_TO_BOTTOM);
    }

    public void collectDropAppToIndicator() {
        String MOBEVENT_DROP_APP_TO_INDICATOR = "drop_indicator";
        onEvent(MOBEVENT_DROP_APP_TO_INDICATOR,null,null);
        printLog(MOBEVENT_DROP_APP_TO_INDICATOR);
    }

    /**
     * Sends the folder's new name together with its container, screen and cell position.
     */
    public void collectChangeFolderName(String name, long container, long screenId, int cellX, int cellY) {
        String MOBEVENT_RENAME_FOLDER = "rename_folder";
        Map<String, String> map = new HashMap<String,String>();
        map.put("folder_name", name);
        map.put("folder_container", container+"");
        map.put("folder_screen", screenId+"");
        map.put("folder_cellX", cellX+"");
        map.put("folder_cellY", cellY+"");
        onEvent(MOBEVENT_RENAME_FOLDER,null,map);
        printLog(MOBEVENT_RENAME_FOLDER, name, container, screenId, cellX, cellY);
    }

    /**
     * Sends the total app count as decimal text.
     */
    public void collectAppCount(int count) {
        String MOBEVENT_APP_COUNT = "apps_count";
        Map<String, String> map = new HashMap<String,String>();
        map.put("app_count", count+"");
        onEvent(MOBEVENT_APP_COUNT,null,map);
        printLog(MOBEVENT_APP_COUNT, count);
    }

    /**
     * Sends the total folder count under folder_count.
     */
    public void collectFolderCount(int count) {
        String MOBEVENT_FOLDER_COUNT = "folders_count";
        Map<String, String> map = new HashMap<String,String>();
        map.put("folder_count",count+"");
        onEvent(MOBEVENT_FOLDER_COUNT,null,map);
        printLog(MOBEVENT_FOLDER_COUNT, count);
    }

    /**
     * Describes one folder: its title, placement and number of items.
     */
    public void collectFolderMessage(String folderTitle, long container, long screenId, int cellX, int cellY, int folderSize) {
        String MOBEVENT_FOLDER_MESSAGE = "folder_message";
        Map<String, String> map = new HashMap<String,String>();
        map.put("folder_title", folderTitle);
        map.put("folder_container", container+"");
        map.put("folder_screen", screenId+"");
        map.put("folder_cellX", cellX+"");
        map.put("folder_cellY", cellY+"");
        map.put("folder_size", folderSize+"");
        onEvent(MOBEVENT_FOLDER_MESSAGE,null,map);
        printLog(MOBEVENT_FOLDER_MESSAGE, folderTitle, container, screenId, cellX, cellY, folderSize);
    }

    public void collectExpandStatusBar() {
        String MOBEVENT_EXPAND_STATUSBAR = "expand_statusbar";
        onEvent(MOBEVENT_EXPAND_STATUSBAR,null,null);
        printLog(MOBEVENT_EXPAND_STATUSBAR);
    }

    public void collectStartSearch() {
        String MOBEVENT_START_SEARCH = "search_start";
        onEvent(MOBEVENT_START_SEARCH,null,null);
        printLog(MOBEVENT_START_SEARCH);
    }

    /**
     * Sends the given launcher name under the key "name".
     */
    public void collectCurrentLauncher(String launcherName) {
        String MOBEVENT_CURRENT_LAUNCHER = "Launcher_apk";
        Map<String, String> map = new HashMap<String,String>();
        map.put("name", launcherName);
        onEvent(MOBEVENT_CURRENT_LAUNCHER,null,map);
        printLog(MOBEVENT_CURRENT_LAUNCHER, launcherName);
    }

    /**
     * Skipped on international builds. Each call starts a new thread, which reads pushInfo, so
     * pushInfo must be non-null. It also relies on mContext from initUsageStats. This event goes
     * through UxIPUtils rather than onEvent, so printLog does not mirror it.
     */
    public void collectPushShow(String packageName, PushInfo pushInfo) {

        if (BuildExt.isProductInternational()) {
            return;
        }
        Thread thread = new Thread(() -> {
            String platformExtra = pushInfo.getPlatformExtra();
            if (LauncherDebugConfig.DEBUG_USAGESTATS) {
                Log.i(TAG, "Push Show:packageName = " + packageName + " pushInfo="
                        + pushInfo + " platformExtra=" + platformExtra);
            }
            UxIPUtils.onShowPushMessageEvent(mContext, packageName, platformExtra);
        });
        thread.start();
    }

    public void collectPushClick(String packageName, PushInfo pushInfo) {
        if (BuildExt.isProductInternational()) {
            return;
        }
        // Each call starts a new thread that parses the platform extra into a PlatformMessage.
        // When parsing yields null, only a failure line is logged and nothing is reported.
        Thread thread = new Thread(() -> {
            String platformExtra = pushInfo.getPlatformExtra();
            PlatformMessage msg = UxIPUtils.buildPlatformMessage(platformExtra);
            if (msg != null) {
                if (LauncherDebugConfig.DEBUG_USAGESTATS) {
                    Log.i(TAG, "Push Click：packageName-->" + packageName + "，deviceId-->"
                            + msg.getDeviceId() + "，taskId-->" + msg.getTaskId() + "，seqId-->"
                            + msg.getSeqId() + "，pushTimesTamp-->" + msg.getPushTimesTamp());
                }
                UxIPUtils.onClickPushMessageEvent(mContext, packageName,
                        msg.getDeviceId(), msg.getTaskId(), msg.getSeqId(), msg.getPushTimesTamp());
            } else {
                Log.i(TAG, "Upload onPushClickEvent fail !!!");
            }
        });
        thread.start();
    }

    /**
     * Derives the shortcut fields from the item's intent. The package comes from the explicit
     * component when one is set, otherwise from the intent's package, and rpkname comes from the
     * "EXTRA_APP" extra. Any exception, such as a null intent, is printed and the event is
     * dropped.
     */
    public void collectCreateShortcut(WorkspaceItemInfo item) {
        try {
            Intent shortcutIntent = item.intent;
            String pkgName =shortcutIntent.getComponent() != null ?
                    shortcutIntent.getComponent().getPackageName()
                    : shortcutIntent.getPackage();
            String rpkname = shortcutIntent.getStringExtra("EXTRA_APP");
            int isWxapp = 0;
            // wxapp becomes 1 only when both the package and the action match these constants;
            // otherwise it stays 0.
            if("com.tencent.mm".equals(pkgName) &&
                    "com.tencent.mm.action.WX_SHORTCUT".equals(shortcutIntent.getAction())) {
                isWxapp = 1;
            }
            // String.valueOf turns a null title into the text "null".
            collectCreateShortcut(String.valueOf(item.title), pkgName, rpkname, isWxapp);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Overload that takes ready-made fields. The title is stored under app_title and the flag as
     * decimal text.
     */
    public void collectCreateShortcut(String shotcutTitle, String pkgName, String rpkname, int isWxapp){
        String MOBEVENT_CREATE_SHORTCUT = "create_shortcut";
        Map<String, String> bootCreateShortcutStart = new HashMap<String,String>();
        bootCreateShortcutStart.put("packagename",pkgName);
        bootCreateShortcutStart.put("rpkname",rpkname);
        bootCreateShortcutStart.put("app_title",shotcutTitle);
        bootCreateShortcutStart.put("wxapp",String.valueOf(isWxapp));
        onEvent(MOBEVENT_CREATE_SHORTCUT,null,bootCreateShortcutStart);
        printLog(MOBEVENT_CREATE_SHORTCUT,shotcutTitle, pkgName,rpkname,isWxapp);
    }

    /**
     * The entry position is sent as decimal text under the key "side".
     */
    public void collectStartAppSearch(int position){
        String MOBEVENT_START_APP_SEARCH = "enter_index";
        Map<String, String> map = new HashMap<>();
        map.put("side", String.valueOf(position));
        onEvent(MOBEVENT_START_APP_SEARCH,null,map);
        printLog(MOBEVENT_START_APP_SEARCH,position);
    }

    /**
     * The opening position is sent under the key "ways", next to the opened package.
     */
    public void collectOpenAppFromSearch(String packageName,int position){
        String MOBEVENT_OPEN_APP_FROM_SEARCH = "index_app_open";
        Map<String, String> map = new HashMap<>();
        map.put("pkgname", packageName);
        map.put("ways", String.valueOf(position));
        onEvent(MOBEVENT_OPEN_APP_FROM_SEARCH,null,map);
        printLog(MOBEVENT_OPEN_APP_FROM_SEARCH,packageName,position);
    }

    /**
     * Sends the same four fields as create_shortcut, so creation and deletion can be paired.
     */
    public void collectDeleteShortcut(String title, String packageName,String rpkgName,int isWxapp){
        String MOBEVENT_DELETE_SHORTCUT = "delete_shortcut";
        Map<String, String> bootInfo = new HashMap<>();
        bootInfo.put("app_title",title);
        bootInfo.put("packagename",packageName);
        bootInfo.put("rpkname",rpkgName);
        bootInfo.put("wxapp",String.valueOf(isWxapp));
        onEvent(MOBEVENT_DELETE_SHORTCUT,null,bootInfo);
        printLog(MOBEVENT_DELETE_SHORTCUT,title, packageName,rpkgName,isWxapp);
    }

    /**
     * Storage key holding the millisecond timestamp of the last app-list report.
     */
    private static final String LAST_TIME_COLLECT_APP_LIST = "last_time_collect_app_list";
    /**
     * 20 * 60 * 60 * 1000 = 72,000,000 ms. The product is computed as an int, which fits well
     * under the int maximum of about 2.1 billion.
     */
    private final long COLLECT_APP_LIST_TIME_SPACE = 20 * 60 * 60 * 1000; //20h

    /**
     * Reports at most once per 20-hour window. Math.abs makes a clock moved backwards also wait a
     * full window. For example, with gaps of 19 h then 20 h, the first call returns early and the
     * second runs. The timestamp is saved before the thread starts, so a failure inside the thread
     * is not retried until the next window.
     */
    public void collectAppListAsyncIfNeed(Context context) {
        long nowTime = System.currentTimeMillis();
        long lastUpdateTime = MzCommonUtils.getLong(LAST_TIME_COLLECT_APP_LIST, 0L);
        if (Math.abs(nowTime - lastUpdateTime) < COLLECT_APP_LIST_TIME_SPACE) {
            return;
        }
        MzCommonUtils.setLong(LAST_TIME_COLLECT_APP_LIST, nowTime);
        Thread thread = new Thread(() -> {
            try {
                // A null package asks for the launcher activities of every package, for the
                // current user only.
                LauncherApps launcherApps = context.getSystemService(LauncherApps.class);
                List<LauncherActivityInfo> apps = launcherApps.getActivityList(null,
                        Process.myUserHandle());
                ArrayList<String> mPackageList = new ArrayList<>();
                StringBuilder sb = new StringBuilder();
                PackageManager pm = context.getPackageManager();
                // A package with several launcher activities is listed once, giving text such as
                // "pkgA:1.0,pkgB:2.3". Index 0 is never skipped as a duplicate, so the i > 0 check
                // writes a comma before every entry after the first.
                for (int i = 0; i < apps.size(); i++) {
                    LauncherActivityInfo app = apps.get(i);
                    String packageName = app.getComponentName().getPackageName();
                    if (mPackageList.contains(packageName)) {
                        continue;
                    }
                    if (i > 0) {
                        sb.append(",");
                    }
                    mPackageList.add(packageName);
                    sb.append(packageName);
                    // If the version lookup fails, the entry is just the package name with no
                    // ":version" suffix.
                    try {
                        PackageInfo info = pm.getPackageInfo(packageName, 0);
                        sb.append(":").append(info.versionName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Sent from the background thread, so collectAppList runs off the caller's thread
                // here.
                collectAppList(sb.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // Named thread, which makes the upload easy to identify in thread dumps.
        thread.setName("uploadAppList");
        thread.start();
    }

    /**
     * Can also be called directly with a list that is already formatted; the text is sent
     * unchanged under "list".
     */
    public void collectAppList(String list){
        String MOBEVENT_APP_LIST = "apps_list";
        Map<String,String> map = new HashMap<>();
        map.put("list",list);
        onEvent(MOBEVENT_APP_LIST,null,map);
        printLog(MOBEVENT_APP_LIST,list);
    }

    /**
     * Reports that a notification badge was shown for the given package.
     */
    public void collectRedPointShow(String pkgName){
        String MOBEVENT_NOTIFICATION_BADGE_SHOW = "notification_badge_show";
        Map<String, String> value = new HashMap<>();
        value.put("packageName", pkgName);
        onEvent(MOBEVENT_NOTIFICATION_BADGE_SHOW, null, value);
        printLog(MOBEVENT_NOTIFICATION_BADGE_SHOW,pkgName);
    }

    /**
     * Reports a clear-all in the task view, with no properties.
     */
    public void collectClearAllApps() {
        String MOBEVENT_MULTI_TASK_CLEAR_ALL = "multi_task_clear_all";
        onEvent(MOBEVENT_MULTI_TASK_CLEAR_ALL,null,null);
        printLog(MOBEVENT_MULTI_TASK_CLEAR_ALL);
    }

    /**
     * Reports one app cleared from the task view, keyed by its package.
     */
    public void collectClearSingleApp(String pkgName){
        String MOBEVENT_MULTI_TASK_CLEAR_SINGLE = "multi_task_clear_single";
        Map<String, String> properties = new HashMap<>();
        properties.put("pkg_name", pkgName);
        onEvent(MOBEVENT_MULTI_TASK_CLEAR_SINGLE,null,properties);
        printLog(MOBEVENT_MULTI_TASK_CLEAR_SINGLE,pkgName);
    }

    /**
     * The mistaken-entry flag is encoded as "1"/"0", and the app amount as decimal text.
     */
    public void collectEnterMultiTask(int appAmount, String enterWay, boolean isMistask) {
        String MOBEVENT_MULTI_TASK_ENTER = "multi_task_enter";
        Map<String, String> properties = new HashMap<>();
        properties.put("app_amount", String.valueOf(appAmount));
        properties.put("enter_way", enterWay);
        properties.put("enter_mistake",isMistask?"1":"0");
        onEvent(MOBEVENT_MULTI_TASK_ENTER,null,properties);
        printLog(MOBEVENT_MULTI_TASK_ENTER,appAmount,enterWay,isMistask);
    }

    /**
     * The lock state is sent as the words "lock" or "unlock", not as a number.
     */
    public void collectLockOrUnlockApp(String pkgName,boolean islock) {
        String MOBEVENT_MULTI_TASK_LOCK_UNLOCK_APP = "multi_task_lock_unlock_app";
        Map<String, String> properties = new HashMap<>();
        properties.put("lock_state", islock ? "lock" : "unlock");
        properties.put("pkg_name",pkgName);
        onEvent(MOBEVENT_MULTI_TASK_LOCK_UNLOCK_APP,null,properties);
        printLog(MOBEVENT_MULTI_TASK_LOCK_UNLOCK_APP,pkgName,islock);
    }

    /**
     * The blur state is encoded as "1"/"0" next to the package.
     */
    public void collectBlurApp(String pkgName,boolean blur) {
        String MOBEVENT_ACTION_MULTI_BLUR = "multi_task_blur";
        Map<String, String> properties = new HashMap<>();
        properties.put("blur_state", blur ? "1" : "0");
        properties.put("pkg_name",pkgName);
        onEvent(MOBEVENT_ACTION_MULTI_BLUR,null,properties);
        printLog(MOBEVENT_ACTION_MULTI_BLUR,pkgName,blur);
    }

    /**
     * App names longer than 20 characters are cut to their first 20 before sending and logging, so
     * a 25-character name keeps characters 0 to 19. clone is "0" only for user id 0, and any other
     * id gives "1".
     */
    public void collectClickAppInRecent(String pkgName,String appName,int userId) {
        String MOBEVENT_ACTION_CLICK_APP_IN_RECENTS = "multi_task_click_app";
        if(appName!=null && appName.length()>20){
            appName = appName.substring(0,20);
        }
        Map<String, String> properties = new HashMap<>();
        properties.put("pkg_name", pkgName);
        properties.put("app_Name", appName);
        properties.put("clone", userId==0?"0":"1");
        onEvent(MOBEVENT_ACTION_CLICK_APP_IN_RECENTS,null,properties);
        printLog(MOBEVENT_ACTION_CLICK_APP_IN_RECENTS,pkgName,appName,userId);
    }

    /**
     * Sends the two apps of a split pair as "first" and "second".
     */
    public void collectEnterMultiWindow(String base, String pair) {
        String MOBEVENT_ACTION_MULTI_WINDOW_APPS = "multi_task_open";
        Map<String, String> properties = new HashMap<>();
        properties.put("first", base);
        properties.put("second", pair);
        onEvent(MOBEVENT_ACTION_MULTI_WINDOW_APPS,null,properties);
        printLog(MOBEVENT_ACTION_MULTI_WINDOW_APPS,base,pair);
    }

    /**
     * Reports the start of folder creation, with no properties.
     */
    public void collectCreateFolder() {
        String MOBEVENT_CREATE_FOLDER = "enter_createuserfolder";
        onEvent(MOBEVENT_CREATE_FOLDER,null,null);
        printLog(MOBEVENT_CREATE_FOLDER);
    }

    /**
     * Storage key holding the timestamp of the last daily bundle of reports.
     */
    private static final String LAST_TIME_COLLECT_ONE_DAY_EVENT = "last_time_collect_one_day_event";

    /**
     * Uses the same throttle as the app list, but with a one-day window of 86,400,000 ms. The
     * three reports run synchronously on the calling thread, and the timestamp is stored before
     * them.
     */
    public void collectOneDayEventIfNeed(Context context) {
        long nowTime = System.currentTimeMillis();
        long lastUpdateTime = MzCommonUtils.getLong(LAST_TIME_COLLECT_ONE_DAY_EVENT, 0L);
        if (Math.abs(nowTime - lastUpdateTime) < DateUtils.DAY_IN_MILLIS) {
            return;
        }
        MzCommonUtils.setLong(LAST_TIME_COLLECT_ONE_DAY_EVENT, nowTime);
        collectDoubleClickLock();
        collectSettingStateInfo(context);
        collectLayoutInfo();
    }

    /**
     * Sends the stored switch state and tap counter, then resets the counter to 0, so each report
     * carries only the taps since the previous one.
     */
    public void collectDoubleClickLock() {
        String MOBEVENT_DOUBLE_CLICK_LOCK = "double_click_lock";
        boolean isTapOffScreenEnable = MzCommonUtils.getBoolean("MzCommonUtils_double_tap_off_screen_switch", false);
        int doubleClickCount = MzCommonUtils.getInt("MzCommonUtils_double_tap_off_screen_count", 0);
        Map<String, String> properties = new HashMap<>();
        properties.put("count", String.valueOf(doubleClickCount));
        properties.put("state", String.valueOf(isTapOffScreenEnable ? 1 : 0));
        onEvent(MOBEVENT_DOUBLE_CLICK_LOCK, null, properties);
        printLog(MOBEVENT_DOUBLE_CLICK_LOCK, isTapOffScreenEnable, doubleClickCount);
        MzCommonUtils.setInt("MzCommonUtils_double_tap_off_screen_count", 0);
    }

    /**
     * Overload that reports a tap position. The floats are sent in Java's float text form, for
     * example "12.5".
     */
    public void collectDoubleClickLock(float x, float y) {
        String MOBEVENT_DOUBLE_CLICK_POSITION = "double_click_position";
        Map<String, String> properties = new HashMap<>();
        properties.put("X", String.valueOf(x));
        properties.put("Y", String.valueOf(y));
        onEvent(MOBEVENT_DOUBLE_CLICK_POSITION,null,properties);
        printLog(MOBEVENT_DOUBLE_CLICK_POSITION,x,y);
    }

    /**
     * This event and the ones below it in this group are sent without a printLog mirror.
     */
    public void collectOpenAssistantOverlay() {
        String MOBEVENT_SLIDE_ASSISTANT = "slide_assistant";
        onEvent(MOBEVENT_SLIDE_ASSISTANT,null,null);
    }

    public void collectTriggerOneHanded() {
        String MOBEVENT_HOVER_GESTURE_ENTER = "hover_gesture_enter";
        onEvent(MOBEVENT_HOVER_GESTURE_ENTER,null,null);
    }

    /**
     * The clicked option id is sent as decimal text under edit_click.
     */
    public void collectEditModeClickOptions(int optionID) {
        String MOBEVENT_EDITMODE_OPTIONS = "launcher_edit";
        Map<String, String> properties = new HashMap<>();
        properties.put("edit_click", String.valueOf(optionID));
        onEvent(MOBEVENT_EDITMODE_OPTIONS,null,properties);
    }

    /**
     * The clicked option id is sent under more_click.
     */
    public void collectSettingMoreClickOptions(int optionID) {
        String MOBEVENT_SETTINGS_MORE_OPTIONS = "launcher_setting_more";
        Map<String, String> properties = new HashMap<>();
        properties.put("more_click", String.valueOf(optionID));
        onEvent(MOBEVENT_SETTINGS_MORE_OPTIONS,null,properties);
    }

    /**
     * The click number is sent under the key "number".
     */
    public void collectBigFolderClickNum(int clickNum) {
        String MOBEVENT_BIG_FOLDER_CLICK = "bfolder_click";
        Map<String, String> properties = new HashMap<>();
        properties.put("number", String.valueOf(clickNum));
        onEvent(MOBEVENT_BIG_FOLDER_CLICK,null,properties);
    }

    /**
     * The value is sent under rec_click as decimal text.
     */
    public void collectAddWidgetActivityEvent(int clickBlank) {
        String MOBEVENT_ADD_WIDGET_ACTIVITY_CLICK_EVENT = "half_addwidget";
        Map<String, String> properties = new HashMap<>();
        properties.put("rec_click", String.valueOf(clickBlank));
        onEvent(MOBEVENT_ADD_WIDGET_ACTIVITY_CLICK_EVENT,null,properties);
    }

    /**
     * Builds a snapshot of launcher settings. icon_style is 0 when the system icon pack is in use
     * and 1 otherwise. icon_arr maps three grid names to 0, 1 and 2, and any other name falls back
     * to 0, the same as 6_by_4. des_size adds 1 to the index, so index 0 is sent as "1".
     */
    private void collectSettingStateInfo(Context context) {
        String MOBEVENT_SETTINGS_STATES = "launcher_setting";
        Map<String, String> properties = new HashMap<>();
        boolean isUseSystemIcon = AppIconPackLoader.useSystemIconPack(context);
        properties.put("icon_style", String.valueOf(isUseSystemIcon ? 0 : 1));

        String currentLayout = VariantLayoutCompat.getCurrentGridName(context);
        int layoutProperty = 0;
        if ("6_by_4".equals(currentLayout)) {
            layoutProperty = 0;
        } else if ("6_by_5".equals(currentLayout)) {
            layoutProperty = 1;
        } else if ("4_by_3".equals(currentLayout)) {
            layoutProperty = 2;
        }
        properties.put("icon_arr", String.valueOf(layoutProperty));
        int iconNameSizeIndex = FlymeDeviceProfile.getIconTextSizeIndex(context);
        properties.put("des_size", String.valueOf(iconNameSizeIndex + 1));
        // properties = 2, 当前xml中iconSize的值大于default值（滑动的变大一档或两挡了）
        // properties = 0, 当前xml中iconSize的值小于default值（滑动的变小一档或两挡了）
        // properties = 1, 当前xml中iconSize的值等于default值（没有设置icon的大小）
        ActivityContext ac = ActivityContext.lookupContextNoThrow(context);
        // defaultProgress stays 0 when the context has no activity context, and icon_size is then
        // compared against 0. For example, progress 3 against a default of 2 gives "2".
        int defaultProgress = 0;
        if (ac != null) {
            defaultProgress = ac.getDeviceProfile().getFlymeDp().getDefaultIconSizeChangeProgress();
        }
        int progress = DeviceProfile.getIconSizeProgress(context);
        int iconSizeCmp = progress == defaultProgress ? 1 : (progress < defaultProgress ? 0 : 2);
        properties.put("icon_size", String.valueOf(iconSizeCmp));
        properties.put("launcher_mark", String.valueOf(BadgeManager.INSTANCE.get(context).isBadgeEnable()? 1 : 0));
        // Reads the system setting with a default of 1 when it is absent.
        int xSendFlymeSwitch = Settings.System.getInt(context.getContentResolver(), "mz_assistant_app_open_state", 1);
        properties.put("aicy_switch", String.valueOf(xSendFlymeSwitch));
        boolean isOpenSlideUp = SwipeUpSearchSettingsHelper.isSwipeSearchEnabled(context.getApplicationContext());
        properties.put("slide_up", String.valueOf(isOpenSlideUp ? 1 : 0));
        int openLauncherPullDown =  LauncherMainSettingsDataStore.getLauncherPullDownType(context.getApplicationContext());
        properties.put("slide_down", String.valueOf(openLauncherPullDown));

        onEvent(MOBEVENT_SETTINGS_STATES,null,properties);
    }

    /**
     * Counts workspace items inside the callback that Dependency.invoke runs with the launcher.
     * The counters are AtomicIntegers because the lambdas can only capture effectively final
     * variables. Items inside folders and big folders add to the app and shortcut counts, while
     * each folder is also counted on its own.
     */
    private void collectLayoutInfo() {
        String MOBEVENT_LAYOUT_INFO = "launcher_arrange";
        Dependency.invoke(MzLauncher.class, (launcher) -> {
            AtomicInteger bigFolderNumber = new AtomicInteger();
            AtomicInteger folderNum = new AtomicInteger();
            AtomicInteger appNum = new AtomicInteger();
            AtomicInteger shortCutNum = new AtomicInteger();
            AtomicInteger widgetNum = new AtomicInteger();
            launcher.getWorkspace().mapOverItems((info, v) -> {
                // Plain icons are split into shortcuts and apps by MzItemDataUtils.isShortcutItem;
                // the same test is applied to folder contents below.
                if (v instanceof BubbleTextView) {
                    if (MzItemDataUtils.isShortcutItem(info)) {
                        shortCutNum.incrementAndGet();
                    } else {
                        appNum.incrementAndGet();
                    }
                } else if (v instanceof FolderIcon) {
                    folderNum.incrementAndGet();
                    ArrayList<WorkspaceItemInfo> contents = ((FolderIcon) v).getFolderInfo().contents;
                    contents.stream().forEach(folderInfo -> {
                        if (MzItemDataUtils.isShortcutItem(folderInfo)) {
                            shortCutNum.incrementAndGet();
                        } else {
                            appNum.incrementAndGet();
                        }
                    });
                } else if (v instanceof FlymeBigFolderIcon) {
                    bigFolderNumber.incrementAndGet();
                    ArrayList<WorkspaceItemInfo> contents =((FlymeBigFolderIcon) v).getFolderInfo().contents;
                    contents.stream().forEach(folderInfo -> {
                        if (MzItemDataUtils.isShortcutItem(folderInfo)) {
                            shortCutNum.incrementAndGet();
                        } else {
                            appNum.incrementAndGet();
                        }
                    });
                } else if (v instanceof BaseFlymeAppWidgetHostView) {
                    // Only views of type BaseFlymeAppWidgetHostView count as widgets; other views
                    // add to no counter.
                    widgetNum.incrementAndGet();
                }
                return false;
            });
            Map<String, String> properties = new HashMap<>();
            properties.put("bfolder_count", bigFolderNumber.toString());
            properties.put("folder_count", folderNum.toString());
            properties.put("app_count", appNum.toString());
            properties.put("shortcut_count", shortCutNum.toString());
            properties.put("widget_count", widgetNum.toString());
           // The counts are sent as decimal text, and this event is not mirrored to the log.
           onEvent(MOBEVENT_LAYOUT_INFO,null,properties);
        });
    }
}
