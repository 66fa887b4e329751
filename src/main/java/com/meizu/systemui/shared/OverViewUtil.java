/*
 * Tracks whether power saving is on by reading a secure setting once at construction, then
 * re-reading it whenever a ContentObserver sees that setting's URI change. It also sends recents
 * and gesture broadcasts and afterwards adjusts window mode through WindowManagerExtCompat. Which
 * adjustment runs depends on whether the top running task is the home task and on the action sent.
 * getInstance shares one instance, built with the first caller's context.
 */
package com.meizu.systemui.shared;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Debug;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Log;

import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.meizu.systemui.shared.compat.WindowManagerExtCompat;

public class OverViewUtil {
    private static final String TAG = "OverViewUtil";
    public static final String ACTION_ENTER_OVERVIEW = "com.alnovia.ACTION_ENTER_RECENTS";
    public static final String ACTION_BACK_TO_HOME = "com.alnovia.ACTION_BACK_TO_HOME";
    public static final String ACTION_GESTURE_SETTLE_END = "com.alnovia.ACTION_GESTURE_SETTLE_END";
    public static final String ACTION_SHOW_GESTURE_VIEW = "com.android.systemui.recents.action.SHOW_GESTURE_VIEW";
    public static final String ACTION_CANCEL_GESTURE_VIEW = "com.android.systemui.recents.action.CANCEL_GESTURE_VIEW";
    private static final int POWER_NORMAL_MODE = 0;
    private static final int POWER_SAVE_MODE = 3;
    private static final int POWER_SCHEDULE_SAVE_MODE = 5;
    /**
     * Assigned in the static block at the end of the class, so it is set before any instance
     * exists.
     */
    private static final Uri MZ_SAVE_MODE_RUI;
    private final Context mContext;
    private static volatile OverViewUtil sInstance;
    // Written on a binder thread by the observer, read on others.
    private volatile boolean mSaveMode;
    /**
     * Changes to any URI other than the power mode setting are ignored.
     */
    private final ContentObserver mSettingsObserver = new ContentObserver(null) {
        public void onChange(boolean selfChange, Uri uri) {
            if (OverViewUtil.MZ_SAVE_MODE_RUI.equals(uri)) {
                OverViewUtil.this.updateSaveMode();
            }

        }
    };

    public OverViewUtil(Context context) {
        // Keeping the application context stops the long-lived instance from holding a
        // shorter-lived context.
        this.mContext = context.getApplicationContext();
        // Reads the current value before registering, so isSaveMode is correct even before the
        // first change notification.
        this.updateSaveMode();
        ContentResolver contentResolver = this.mContext.getContentResolver();
        // With notifyForDescendants false, only this exact URI triggers the observer.
        contentResolver.registerContentObserver(MZ_SAVE_MODE_RUI, false, this.mSettingsObserver);
    }

    private void updateSaveMode() {
        // An unset value reads as the normal mode, 0, for the current user.
        int mode = Settings.Secure.getIntForUser(this.mContext.getContentResolver(), "mz_current_power_mode", POWER_NORMAL_MODE, UserHandle.USER_CURRENT);
        // Modes 3 and 5 both count as saving, so 5 gives true while 0 or any other value gives
        // false.
        this.mSaveMode = mode == POWER_SAVE_MODE || mode == POWER_SCHEDULE_SAVE_MODE;
    }

    public static OverViewUtil getInstance(Context context) {
        // The class lock makes creation happen once; a context passed after the first call is
        // ignored.
        synchronized(OverViewUtil.class) {
            if (sInstance == null) {
                sInstance = new OverViewUtil(context);
            }

            return sInstance;
        }
    }

    public boolean isSaveMode() {
        return this.mSaveMode;
    }

    public void sendBroadcast(String action, boolean enter) {
        Log.d(TAG, "action = " + action + " flag = " + enter + " caller-->" + Debug.getCallers(1));
        Intent intent = new Intent(action);
        // Only the enter-overview action carries the boolean "enter" extra; other actions are sent
        // without it.
        if (ACTION_ENTER_OVERVIEW.equals(action)) {
            intent.putExtra("enter", enter);
        }

        this.mContext.sendBroadcast(intent);
        ActivityManager.RunningTaskInfo runningTask = ActivityManagerWrapper.getInstance().getRunningTask(true);
        WindowManagerExtCompat windowManagerExtCompat;
        // When the top task is home, window mode is closed without animation whatever the action
        // was.
        if (runningTask != null && ActivityManagerWrapper.isHomeTask(runningTask)) {
            windowManagerExtCompat = WindowManagerExtCompat.getInstance(this.mContext);
            windowManagerExtCompat.closeWindowMode(true);
            Log.d(TAG, "current is in home....");
        } else {
            // Away from home, entering overview closes window mode, while showing the gesture view
            // hides it. For example, ACTION_ENTER_OVERVIEW with enter false triggers no
            // window-mode call.
            if (ACTION_ENTER_OVERVIEW.equals(action) && enter) {
                WindowManagerExtCompat.getInstance(this.mContext).closeWindowMode(true);
            } else if (ACTION_SHOW_GESTURE_VIEW.equals(action)) {
                windowManagerExtCompat = WindowManagerExtCompat.getInstance(this.mContext);
                windowManagerExtCompat.updateWindowModeShowState(false);
            }

            // Cancelling the gesture view shows window mode again; this cannot overlap the show
            // branch, because the two action strings differ.
            if (ACTION_CANCEL_GESTURE_VIEW.equals(action)) {
                windowManagerExtCompat = WindowManagerExtCompat.getInstance(this.mContext);
                windowManagerExtCompat.updateWindowModeShowState(true);
            }

        }
    }

    static {
        MZ_SAVE_MODE_RUI = Settings.Secure.getUriFor("mz_current_power_mode");
    }
}
