package com.meizu.flyme.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;

import com.meizu.flyme.layout.FolderEntry;
import com.meizu.flyme.layout.FolderItemEntry;
import com.meizu.flyme.reflect.FlymeReflectUtils;

import java.util.List;
import java.util.Locale;

/**
 * What kind of firmware the launcher runs on, where its layout and backup files lie, and the
 * small helpers the provider and receivers share.
 */
public class FeatureFlags {
    public static boolean IS_INTERNATIONAL = FlymeReflectUtils.getInstance().firwareProductInternational();
    public static boolean IS_CHINA_UNICOM = FlymeReflectUtils.getInstance().firwareCustomizeChinaUnicom();
    public static boolean IS_CHINA_MOBILE = FlymeReflectUtils.getInstance().firwareCustomizeChinaMobile();
    public static boolean IS_SHOP_DEMO = FlymeReflectUtils.getInstance().firwareShopDemo();

    private static final String DATA_DIR = Environment.getExternalStorageDirectory()
            + "/Customize/launcher/";
    /** A sorted layout for international builds; imported once, then deleted. */
    public static final String SORT_LAUNCHER_XML_PATH = DATA_DIR + "launcher_sort.xml";
    /** The layout of international builds; imported again whenever it changes. */
    public static final String LAUNCHER_XML_PATH = DATA_DIR + "launcher.xml";
    /** The layout for a newly created database, in place of the workspace resource. */
    public static final String EMPTY_DB_LAYOUT_PATH = DATA_DIR + "launcher_empty_db.xml";
    public static final String BACKUP_DIR = Environment.getExternalStorageDirectory()
            + "/Android/data/com.meizu.flyme.launcher/backup/";
    /** A local backup is restored from where favorites/localbackup writes it. */
    public static final String LOCAL_RESTORE_PATH = BACKUP_DIR + "launcher_backup.json";
    public static final String WEATHER_WIDGET_CLASS_NAME = "com.meizu.flyme.weather.WeatherWidgetProvider";

    /** Apps built into the firmware, as the vendor package manager lists them; null when unknown. */
    public static List internalAppList;

    /** The launcher's own settings screen is opened from the launcher, not shown as an app. */
    private static final ComponentName SETTINGS = new ComponentName("com.meizu.flyme.launcher",
            "com.meizu.flyme.launcher.Settings");

    public static boolean readBooleanPref(Context context, String key) {
        return context.getSharedPreferences(LauncherContext.getSharedPreferencesKey(),
                Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static void writeBooleanPref(Context context, String key, boolean value) {
        context.getSharedPreferences(LauncherContext.getSharedPreferencesKey(), Context.MODE_PRIVATE)
                .edit().putBoolean(key, value).apply();
    }

    public static boolean isRussiaVersion() {
        return "RU".equalsIgnoreCase(Locale.getDefault().getCountry());
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The Google folder of international builds, on screen 2, holding the launcher activities of
     * the installed Google apps.
     */
    public static FolderEntry getPresetFolder(Context context) {
        FolderEntry folder = new FolderEntry("Google");
        folder.position.setScreen("2");
        folder.position.setCellX("0");
        folder.position.setCellY("0");
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(main, 0)) {
            if (info.activityInfo.packageName.startsWith("com.google.android.")) {
                folder.items.add(new FolderItemEntry(info.activityInfo.packageName, info.activityInfo.name));
            }
        }
        return folder;
    }

    public static boolean isHiddenComponent(ComponentName component) {
        return SETTINGS.equals(component);
    }

    /**
     * The bitmap as a launcher icon (IconUtils.createShortcutIcon).
     */
    public static Bitmap createIconBitmap(Bitmap icon, Context context) {
        return IconUtils.createShortcutIcon(new BitmapDrawable(context.getResources(), icon), context);
    }
}
