package com.meizu.flyme.launcher.variantlayout;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.android.launcher3.InvariantDeviceProfile;
import com.android.launcher3.LauncherPrefs;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.util.Executors;

import java.util.HashSet;
import java.util.Locale;
import java.util.Objects;

/**
 * flyme下支持grid切换,使用variant layout来管理数据库,variant layout支持的grid:4x3,6x4以及6x5,
 * 因此要使用保持向下兼容处理,{@link VariantLayoutCompat}提供相应的接口和方法.
 * <p>
 * 默认的grid为:6x4.
 *
 * @see InvariantDeviceProfile#initGridMz(Context, String)
 */
public class VariantLayoutCompat {
    private static final String TAG = "VariantLayoutCompat";

    private static final String LAUNCHER_PREFIX = "launcher_";
    public static final String DEFAULT_GRID = "6_by_4";

    /**
     * Constant names give the two counts in the opposite order from their strings: GRID_4x6 is
     * "6_by_4".
     */
    public static final String GRID_4x6 = "6_by_4";
    public static final String GRID_5x6 = "6_by_5";
    public static final String GRID_3x4 = "4_by_3";

    /**
     * The only grid names accepted from the old setting.
     */
    private static final HashSet<String> sGridSet;
    /**
     * Held in memory only, while the saved layout name stays in prefs after the process ends.
     */
    private static boolean sHasBackupOrigin = false;

    static {
        sGridSet = new HashSet<>();
        sGridSet.add(GRID_3x4);
        sGridSet.add(GRID_4x6);
        sGridSet.add(GRID_5x6);
    }

    /**
     * 是否正在切换 grid size
     */
    private static boolean sIsChangingGrid = false;

    /**
     * Id of the current grid size. Can be any one of:
     * 1. 6_by_4
     * 2. 6_by_5
     * 3. 4_by_3
     */
    public static final String KEY_IDP_GRID_NAME = "idp_grid_name";

    /**
     * normal mode 下的 grid
     */
    public static final String KEY_IDP_GRID_NAME_NON_EASY_MODE = "idp_grid_name_non_easy_mode";


    private static final String OLD_VARIANT_LAYOUT_GRID_NAME = "variant_layout_grid_name";

    private static final String DB_SUFFIX = ".db";

    public static final String OLD_DB_NAME = "launcher.db";

    public static final String KEY_MIGRATION_RESULT = "migration_result";

    private static final String KEY_CONTEXT_WITH_EASY_MODE_SWITCH = "easy_mode_switch";

    public static final String KEY_ORIGINAL_LAYOUT = "key_original_layout";

    /**
     * 设置中切换grid时，备份当前数据库，并将原有布局的名称，如"4_by_3"作为参数存入 LauncherPrefs中
     *
     * @param preFix 名称
     */
    public static void backupOriginalLayout(Context context, String preFix){
        // Only the first call backs up, so the saved layout is the one before any grid change, not
        // an intermediate one.
        if (sHasBackupOrigin) {
            return;
        } else {
            String currDatabase = getCurrentDatabaseName(context);
            // The backup runs later on the model executor, while the layout name is stored at
            // once.
            Executors.MODEL_EXECUTOR.post(() -> LauncherSettings.Settings.call(context.getContentResolver(),
                    "create_backup_for_preview", currDatabase));

            LauncherPrefs.getPrefs(context).edit().putString(KEY_ORIGINAL_LAYOUT, preFix)
                    .apply();

            sHasBackupOrigin = true;
        }
    }

    public static void clearBackupOriginLayout(Context context) {
        // The saved layout name outlives the process, so it also tells that a backup was made.
        if (!sHasBackupOrigin && getOriginalLayout(context) == null) {
            return;
        } else { // 在 provider 中删除备份表，在SharedPreference中删除备份的名称
            // The name must be read before KEY_ORIGINAL_LAYOUT is removed below.
            String originDbName = LAUNCHER_PREFIX + getOriginalLayout(context) + DB_SUFFIX;

            Executors.MODEL_EXECUTOR.post(() -> LauncherSettings.Settings.call(context.getContentResolver(),
                    "drop_backup_preview_table", originDbName));

            LauncherPrefs.getPrefs(context).edit().remove(KEY_ORIGINAL_LAYOUT).apply();

            sHasBackupOrigin = false;
        }
    }

    public static boolean isChangingGrid() {
        return sIsChangingGrid;
    }

    public static void setIsChangingGrid(boolean isChangingGrid) {
        sIsChangingGrid = isChangingGrid;
    }

    /**
     * launcher_x_by_x.db
     *
     * @param context Context
     * @return Current database name
     * @see #getCurrentGridName(Context)
     */
    public static String getCurrentDatabaseName(Context context) {
        return getDatabaseNameForGrid(getCurrentGridName(context));
    }

    /**
     * launcher_x_by_x.db
     *
     * @param grid grid <i>string</i>
     * @return Database file name
     */
    public static String getDatabaseNameForGrid(String grid) {
        // E.g. "6_by_4" gives "launcher_6_by_4.db".
        return LAUNCHER_PREFIX + grid + DB_SUFFIX;
    }

    /**
     * 获取保存的 normal mode 下的 grid size，未保存时返回默认值
     *
     * @param context Context
     * @param defaultVal 默认值
     * @return Name of the grid size for non easy mode
     * @see #saveGridNameForNonEasyMode(Context) normal mode 下的grid
     * @see #getCurrentGridName(Context) 当前实际展示的 grid size
     */
    public static String getGridNameForNonEasyMode(Context context, String defaultVal ) {
        return LauncherPrefs.getPrefs(context).getString(KEY_IDP_GRID_NAME_NON_EASY_MODE, defaultVal);
    }

    public static boolean isCurrentLayoutMatchingOrigin(Context context) {
        // False when no original layout was backed up, since that reads as null.
        return Objects.equals(getCurrentGridName(context), VariantLayoutCompat.getOriginalLayout(context));
    }

    public static String getOriginalLayout(Context context) {
        return LauncherPrefs.getPrefs(context).getString(KEY_ORIGINAL_LAYOUT, null);
    }

    /**
     * 获得当前选中的 grid size，如 grid size 为 6_by_4 则返回"6_by_4"
     *
     * @param context Context
     * @return Grid size for the current grid size
     * @see VariantLayoutCompat#setCurrentGridName(Context, String)
     */
    public static String getCurrentGridName(Context context) {
        // Falls back to 6_by_4 when no grid was stored.
        return LauncherPrefs.getPrefs(context).getString(KEY_IDP_GRID_NAME, DEFAULT_GRID);
    }

    /**
     * 设置当前的grid size, 如: 6_by_4
     *
     * @param grid grid size
     */
    public static void setCurrentGridName(Context context, String grid) {
        // commit writes synchronously, so the value is on disk before the method returns.
        LauncherPrefs.getPrefs(context)
                .edit()
                .putString(KEY_IDP_GRID_NAME, grid)
                .commit();
    }

    /**
     * Return the new db file name for the old variant layout grid name, return null if
     * the grid name is null or not one of the supported grids.
     *
     * @param context Context
     * @return Database file name, or null for an invalid grid name
     */
    public static String getNewDbFileName(Context context) {
        String oldVariantName = getOldDbVariantLayout(context);
        if (oldVariantName == null) {
            return null;
        }

        // Any other stored value, such as "5_by_5", gives null.
        if (!sGridSet.contains(oldVariantName)) {
            return null;
        }

        return LAUNCHER_PREFIX + oldVariantName + DB_SUFFIX;
    }

    /**
     * 从系统设置中读取旧数据库的 variant layout grid name
     */
    private static String getOldDbVariantLayout(Context context) {
        return getStringValue(context, OLD_VARIANT_LAYOUT_GRID_NAME, DEFAULT_GRID);
    }

    public static String getStringValue(Context context, String settingName, String defValue) {
        final String value = Settings.System.getString(context.getContentResolver(), settingName);
        android.util.Log.d(TAG, "getStringValue value=" + value);
        // A missing or empty setting yields defValue.
        return TextUtils.isEmpty(value) ? defValue : value;
    }

    /**
     * easy mode switch的值传入，若easy mode switch == true，则上下文环境为easymode情形；反之不是
     * @param context Context
     */
    public static void setContextWithEasyMode(Context context, boolean isContextWithEasyMode) {
        LauncherPrefs.getPrefs(context).edit()
                .putBoolean(KEY_CONTEXT_WITH_EASY_MODE_SWITCH, isContextWithEasyMode)
                .commit();
    }

    public static boolean isContextWithEasyMode(Context context) {
        return LauncherPrefs.getPrefs(context).getBoolean(KEY_CONTEXT_WITH_EASY_MODE_SWITCH,
                false);
    }

    /**
     * Save the current grid name for non-easy-mode
     *
     * @see #getGridNameForNonEasyMode(Context, String)
     */
    public static void saveGridNameForNonEasyMode(Context context) {
        String currentGrid = VariantLayoutCompat.getCurrentGridName(context);
        // 当前grid 为 4_by_3 时不保存
        if (VariantLayoutCompat.GRID_3x4.equals(currentGrid)) {
            return;
        }

        LauncherPrefs.getPrefs(context).edit()
                .putString(KEY_IDP_GRID_NAME_NON_EASY_MODE, getCurrentGridName(context))
                .apply();
    }

    /**
     * Returns true when no old database exists; false when the provider result lacks the key.
     */
    public static boolean migrateOldDatabaseIfNecessary(Context context) {
        boolean migrated = true;
        if (shouldMigrateOldDbFile(context)) {
            String oldVariantName = VariantLayoutCompat.getOldDbVariantLayout(context);
            // An unsupported old grid falls back to the default one.
            if (!sGridSet.contains(oldVariantName)) {
                oldVariantName = DEFAULT_GRID;
            }
            // The grid name and source size are committed before the provider call.
            setCurrentGridName(context,oldVariantName);

            InvariantDeviceProfile inv = InvariantDeviceProfile.INSTANCE.get(context);
            inv.initGridMz(context, getCurrentGridName(context));

            // Locale.ENGLISH keeps ASCII digits; e.g. 4 columns and 6 rows give "4,6".
            String gridSize = String.format(Locale.ENGLISH, "%d,%d", inv.numColumns, inv.numRows);

            LauncherPrefs.getPrefs(context)
                    .edit()
                    .putString("migration_src_workspace_size", gridSize)
                    .commit();

            Bundle bundle = LauncherSettings.Settings.call(context.getContentResolver(), "migrate_old_database");
            migrated = bundle.getBoolean(KEY_MIGRATION_RESULT, false);

            // Runs whatever the migration result, so a failed migration is not retried on the next
            // start.
            clearOldDbInfo(context);
        }
        return migrated;
    }

    private static boolean shouldMigrateOldDbFile(Context context) {
        // Names of the databases in this app's private database directory.
        String[] databases = context.databaseList();
        boolean oldDbExist = false;
        for (String database : databases) {
            if (Objects.equals(OLD_DB_NAME, database)) {
                oldDbExist = true;
                break;
            }
        }
        return oldDbExist;
    }

    private static void clearOldDbInfo(Context context) {
        Log.d(TAG, "Clearing all old databases information");
        context.deleteDatabase(OLD_DB_NAME);
        // Writing null clears the setting, so later reads return the default grid.
        setStringValue(context, OLD_VARIANT_LAYOUT_GRID_NAME, null);
    }

    public static void setStringValue(Context context, String settingName, String value) {
        android.util.Log.d(TAG, "setStringValue KeySetting=" + settingName + " value=" + value);
        Settings.System.putString(context.getContentResolver(), settingName, value);
    }
}
