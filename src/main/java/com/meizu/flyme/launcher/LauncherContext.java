package com.meizu.flyme.launcher;

import android.content.Context;

/**
 * The process-wide state of the launcher, created with the application; it exists with or
 * without a running Launcher.
 */
public class LauncherContext {
    private static final String SHARED_PREFERENCES_KEY = "com.meizu.flyme.launcher.prefs";
    private static LauncherContext instance;
    private static LauncherProvider launcherProvider;
    /** Set when something asks for the launcher to be started, until it has started. */
    public static boolean launchPending;

    private final Context context;
    private final LauncherModel model = new LauncherModel();
    private final DumpHelper dumpHelper = new DumpHelper(this);
    private final DataManager dataManager = new DataManager();
    private DynamicGrid dynamicGrid;

    private LauncherContext(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Called once, when the application starts. */
    static synchronized LauncherContext create(Context context) {
        instance = new LauncherContext(context);
        return instance;
    }

    public static LauncherContext getInstance() {
        return instance;
    }

    public static LauncherContext peekInstance() {
        return instance;
    }

    public static void setLauncherProvider(LauncherProvider provider) {
        launcherProvider = provider;
    }

    public static LauncherProvider getLauncherProvider() {
        return launcherProvider;
    }

    /** The name of the launcher's one preferences file. */
    public static String getSharedPreferencesKey() {
        return SHARED_PREFERENCES_KEY;
    }

    /** The same preferences file as getSharedPreferencesKey. */
    public static String getSharedPreferencesName() {
        return getSharedPreferencesKey();
    }

    public Context getContext() {
        return context;
    }

    public LauncherModel getModel() {
        return model;
    }

    public DataManager getDataManager() {
        return dataManager;
    }

    public DumpHelper getDumpHelper() {
        return dumpHelper;
    }

    /** Null until the launcher has started. */
    public DynamicGrid getDynamicGrid() {
        return dynamicGrid;
    }

    void setDynamicGrid(DynamicGrid dynamicGrid) {
        this.dynamicGrid = dynamicGrid;
    }
}
