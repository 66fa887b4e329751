package com.meizu.flyme.animatorservice;

import com.meizu.flyme.launcher.LauncherApplication;

/**
 * A fingerprint unlock skips the slide: an unlock animation still waiting to be shown is
 * completed at once.
 */
public class FingerprintUnlockHelper {
    private static final FingerprintUnlockHelper INSTANCE = new FingerprintUnlockHelper();

    public static FingerprintUnlockHelper getInstance() {
        return INSTANCE;
    }

    public void onFingerprintUnlock() {
        if (LauncherApplication.activeLauncher != null) {
            UnlockAnimationHelper.getInstance().fixUnlockAnimation(LauncherApplication.activeLauncher);
        }
    }
}
