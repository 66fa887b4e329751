package com.meizu.flyme.launcher;

import android.app.Activity;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ContentProviderClient;
import android.content.Context;
import android.os.Bundle;

/**
 * The HOME activity.
 */
public class Launcher extends Activity {
    static final int MAX_SCREEN_COUNT = 9;
    /** Asks for the launcher to be started (BootCompletedReceiver). */
    static final String ACTION_LAUNCHER = "com.meizu.flyme.launcher.action.START_LAUNCHER";

    /** True once the favorites are loaded into the model. */
    boolean ready;
    /** The search cling is to be shown (pref show_search_cling). */
    boolean showSearchCling;
    private Workspace workspace;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LauncherApplication.launcher = this;
        LauncherApplication.activeLauncher = this;
        LauncherContext.launchPending = false;
        showSearchCling = FeatureFlags.readBooleanPref(this, "show_search_cling");
        setContentView(R.layout.launcher);
        workspace = findViewById(R.id.workspace);
        LauncherContext launcherContext = LauncherContext.getInstance();
        launcherContext.setDynamicGrid(new DynamicGrid(this));
        loadFavorites(launcherContext);
    }

    /**
     * Fills the favorites database if it is new, then reads it into the model.
     */
    private void loadFavorites(LauncherContext launcherContext) {
        LauncherProvider provider;
        try (ContentProviderClient client = getContentResolver()
                .acquireContentProviderClient(LauncherSettings.AUTHORITY)) {
            provider = (LauncherProvider) client.getLocalContentProvider();
        }
        provider.loadWorkspace(0);
        launcherContext.getModel().loadFavorites(this);
        ready = true;
    }

    public Workspace getWorkspace() {
        return workspace;
    }

    /**
     * The cells a widget takes: one for every 70dp of its minimum size, at least one.
     */
    static int[] getSpanForWidget(Context context, AppWidgetProviderInfo info) {
        float cell = 70 * context.getResources().getDisplayMetrics().density;
        return new int[]{Math.max(1, (int) Math.ceil(info.minWidth / cell)),
                Math.max(1, (int) Math.ceil(info.minHeight / cell))};
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (LauncherApplication.activeLauncher == this) {
            LauncherApplication.activeLauncher = null;
        }
        if (LauncherApplication.launcher == this) {
            LauncherApplication.launcher = null;
        }
    }
}
