package com.meizu.flyme.animatorservice;

import com.meizu.flyme.launcher.Launcher;

/**
 * Plays the launcher's part of unlocking the screen.
 */
public interface AnimatorController {
    void setUnlockStateListener(UnlockStateListener listener);

    /** Hides the launcher's workspace, ready to bring it in. */
    void prepareUnlockAnimation(Launcher launcher);

    /** Brings the workspace in. */
    void showLauncher(Launcher launcher);

    /** Puts the workspace back as it was, without animating. */
    void resetUnlockAnimation();
}
