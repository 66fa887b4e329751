/*
 * Hears when an AnimatorController has hidden, brought in, or reset the workspace.
 */
package com.meizu.flyme.animatorservice;

public interface UnlockStateListener {
    void onAnimationPrepared();

    void onAnimationShown();

    void onAnimationReset();
}
