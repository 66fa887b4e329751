package com.meizu.flyme.launcher;

import android.app.Activity;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ContentProviderClient;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import com.meizu.flyme.launcher.event.DeskBackupEvent;
import com.meizu.flyme.launcher.event.LauncherResumeEvent;
import com.meizu.flyme.launcher.event.LauncherTouchEvent;
import com.meizu.flyme.wallpapercolor.WallpaperObserver;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.concurrent.FutureTask;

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
    /** A state transition of the launcher is running. */
    public boolean isTransitioning;
    /** An external app draws over the home screen, so the workspace is hidden. */
    boolean externalEnabled;
    /** How far the launcher's text has moved from its light to its dark colour, 0 to 1. */
    float colorTransitionProgress;
    private boolean resumed;
    private Workspace workspace;
    WallpaperObserver wallpaperObserver;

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
        wallpaperObserver = new WallpaperObserver(this);
        wallpaperObserver.registerObserver();
        wallpaperObserver.initColorValues(this);
        loadFavorites(launcherContext);
        EventBus.getDefault().register(this);
    }

    /** A restore of the favorites has finished: the model is read again from the provider. */
    @Subscribe
    public void onEvent(DeskBackupEvent event) {
        if (event.finished) {
            LauncherContext.getInstance().getModel().loadFavorites(this);
        }
    }

    /**
     * Fills the favorites database if it is new, then reads it into the model.
     */
    private void loadFavorites(LauncherContext launcherContext) {
        UninstallShortcutReceiver.queueUninstalls();
        LauncherProvider provider;
        try (ContentProviderClient client = getContentResolver()
                .acquireContentProviderClient(LauncherSettings.AUTHORITY)) {
            provider = (LauncherProvider) client.getLocalContentProvider();
        }
        provider.loadWorkspace(0);
        launcherContext.getModel().loadFavorites(this);
        ready = true;
        InstallShortcutReceiver.flushInstallQueue(this);
        UninstallShortcutReceiver.flushQueuedUninstalls(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        LauncherApplication.animationScale = Settings.Global.getFloat(getContentResolver(),
                Settings.Global.ANIMATOR_DURATION_SCALE, 1f);
        wallpaperObserver.setResumed(true);
        EventBus.getDefault().post(new LauncherResumeEvent());
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        wallpaperObserver.setResumed(false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            EventBus.getDefault().post(new LauncherTouchEvent());
        }
        return super.dispatchTouchEvent(event);
    }

    public Workspace getWorkspace() {
        return workspace;
    }

    public boolean isRestartNotByThemeChange() {
        return !LauncherApplication.mLauncherUsedThemeFlag;
    }

    /** Resumed, with its workspace on screen. */
    public boolean isVisibleForAnimation() {
        return resumed && workspace.isShown();
    }

    /** Work is waiting for the launcher to be resumed: the live wallpaper's colours. */
    public boolean hasPendingResumeWork() {
        return wallpaperObserver.hasPendingAction();
    }

    public boolean isLoadFinished() {
        return ready;
    }

    /** An external app hands the home screen back to the launcher. */
    public void handleExternalRequest() {
        setExternalEnabled(false);
    }

    public void setExternalEnabled(final boolean enabled) {
        runOnUiThread(() -> {
            externalEnabled = enabled;
            workspace.setVisibility(enabled ? View.INVISIBLE : View.VISIBLE);
        });
    }

    public void setColorTransitionProgress(final float progress) {
        runOnUiThread(() -> colorTransitionProgress = progress);
    }

    /**
     * The launcher's window as a bitmap, in the bundle's "screenshot"; drawn on the launcher's
     * thread, which a caller on another thread waits for.
     */
    public Bundle takeScreenshot() {
        FutureTask<Bundle> draw = new FutureTask<>(() -> {
            View window = getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, window.getWidth()),
                    Math.max(1, window.getHeight()), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            Bundle bundle = new Bundle();
            bundle.putParcelable("screenshot", bitmap);
            return bundle;
        });
        if (Looper.myLooper() == Looper.getMainLooper()) {
            draw.run();
        } else {
            runOnUiThread(draw);
        }
        try {
            return draw.get();
        } catch (Exception e) {
            return null;
        }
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
        wallpaperObserver.unregisterObserver();
        EventBus.getDefault().unregister(this);
        if (LauncherApplication.activeLauncher == this) {
            LauncherApplication.activeLauncher = null;
        }
        if (LauncherApplication.launcher == this) {
            LauncherApplication.launcher = null;
        }
    }
}
