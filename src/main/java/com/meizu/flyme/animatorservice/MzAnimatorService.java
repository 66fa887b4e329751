/*
 * Receives unlock-animation callbacks from a bound client and forwards them to the launcher. Each
 * onBind returns a new UnlockAnimatorStub. Its hideLauncher, showLauncher and onFingerprintUnlock
 * calls post work to the active launcher's UI thread, while the update and slide-progress
 * callbacks do nothing. hideLauncher first checks canRunUnlockAnimation and, when that fails,
 * resets the animation instead of preparing it.
 */
package com.meizu.flyme.animatorservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.meizu.flyme.launcher.Launcher;
import com.meizu.flyme.launcher.LauncherApplication;

public class MzAnimatorService extends Service {
    private static final String TAG = "MzAnimatorService";

    /**
     * Returns true only when all of these hold: a launcher exists, animationScale is nonzero, no
     * folder is open on the workspace, the launcher is visible for animation, it is not
     * transitioning, it has no pending resume work, and it has finished loading. The last two
     * failures are logged.
     */
    private boolean canRunUnlockAnimation(Launcher launcher) {
        boolean canRun = launcher != null
                && LauncherApplication.animationScale != 0f
                && launcher.getWorkspace().getOpenFolder() == null
                && launcher.isVisibleForAnimation();
        // The null guard is needed because canRun is already false for a null launcher, and
        // reading isTransitioning on it would throw.
        if (launcher != null && launcher.isTransitioning) {
            canRun = false;
        }
        if (!canRun) {
            return false;
        }
        if (launcher.hasPendingResumeWork()) {
            Log.d(TAG, "has work on resume, can't do unlock anim.");
            return false;
        }
        if (!launcher.isLoadFinished()) {
            Log.d(TAG, "hasn't load launcher finish, can't do unlock anim.");
            return false;
        }
        return true;
    }

    /**
     * When no launcher is active the runnable is dropped silently, so callbacks that arrive then
     * have no effect.
     */
    private void runOnLauncherUiThread(Runnable runnable) {
        if (LauncherApplication.activeLauncher != null) {
            LauncherApplication.activeLauncher.runOnUiThread(runnable);
        }
    }

    private class UnlockAnimatorStub extends IAnimatorCallback.Stub {

        @Override
        public void onAnimationUpdate(float factor) {
        }

        @Override
        public void onFingerprintUnlock() {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    FingerprintUnlockHelper.getInstance().onFingerprintUnlock();
                }
            };
            runOnLauncherUiThread(runnable);
            Log.i(TAG, "setFingerprintUnlockToLauncherAnimator");
        }

        @Override
        public void onSlideProgress(float progress) {
        }

        @Override
        public void hideLauncher() {
            if (!canRunUnlockAnimation(LauncherApplication.activeLauncher)) {
                // The reset runs directly on the calling thread, unlike the prepare path below,
                // which is posted to the launcher's UI thread.
                UnlockAnimationHelper.getInstance().resetUnlockAnimation();
            } else {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        UnlockAnimationHelper.getInstance()
                                .prepareUnlockAnimation(LauncherApplication.activeLauncher);
                    }
                };
                runOnLauncherUiThread(runnable);
                Log.i(TAG, "hideLauncher");
            }

        }

        @Override
        public void showLauncher() {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    UnlockAnimationHelper.getInstance()
                            .showLauncher(LauncherApplication.activeLauncher);
                }
            };
            runOnLauncherUiThread(runnable);
            Log.i(TAG, "showLauncherAnimation");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new UnlockAnimatorStub();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

}
