/*
 * Tracks which launcher app-transition animations are running and marks them as interrupted, using
 * one bit per state in a shared MultiStateCallback. Callers attach a tracking listener to an
 * Animator or RectFSpringAnim, which sets that animation's running bit on start and clears it on
 * end. checkInterrupt then turns each running bit into its matching interrupted bit, and
 * hasOpeningAnimInterrupted or hasClosingAnimInterrupted read those bits back. Alongside the flags
 * it keeps the latest window parameters and remote animation targets for later readers, and it
 * follows device profile changes to hold the current profile.
 */
package com.meizu.flyme.launcher.quickstep;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.RectF;
import android.util.Log;
import android.util.SparseArray;

import com.android.launcher3.DeviceProfile;
import com.android.launcher3.uioverrides.QuickstepLauncher;
import com.android.quickstep.MultiStateCallback;
import com.android.quickstep.util.RectFSpringAnim;
import com.meizu.flyme.launcher.LauncherDebugConfig;

public class FlymeAppTransitionInterruptHelper implements DeviceProfile.OnDeviceProfileChangeListener {
    private static final String TAG = "MzInterruptHelper";
    /**
     * Maps each flag bit back to its state name for debug logging; getFlagForIndex fills it as the
     * static constants below are initialized.
     */
    private static final SparseArray<String> STATE_NAMES = new SparseArray<>();
    /**
     * Next free bit index. It and STATE_NAMES must stay declared above the flag constants: static
     * initializers run in text order, so moving STATE_NAMES below them would leave it null when
     * getFlagForIndex first runs.
     */
    private static int FLAG_COUNT = 0;

    /**
     * Hands out a fresh single-bit flag on each call and records its name. The first call yields 1
     * << 0 = 1, the second 2, the third 4. The 22 constants below take bits 0 to 21, so every flag
     * is distinct and flags can be OR-ed into one int. A 33rd call would shift by 32, which Java
     * wraps back to 1, reusing bit 0.
     */
    private static int getFlagForIndex(String stateName) {
        int index = FLAG_COUNT++;
        int bits = 1 << index;
        STATE_NAMES.put(bits, stateName);
        return bits;
    }

    /**
     * Flags come in pairs: a RUNNING bit set while a tracked animation plays, and an INTERRUPTED
     * bit that checkInterrupt sets from it. Declaration order fixes each bit's value, so
     * reordering these lines renumbers the flags.
     */
    public static final int STATE_ICON_OPENING_ANIM_RUNNING = getFlagForIndex("STATE_ICON_OPENING_ANIM_RUNNING");
    public static final int STATE_ICON_OPENING_ANIM_INTERRUPTED = getFlagForIndex("STATE_ICON_OPENING_ANIM_INTERRUPTED");
    public static final int STATE_WIDGET_OPENING_ANIM_RUNNING = getFlagForIndex("STATE_WIDGET_OPENING_ANIM_RUNNING");
    public static final int STATE_WIDGET_OPENING_ANIM_INTERRUPTED = getFlagForIndex("STATE_WIDGET_OPENING_ANIM_INTERRUPTED");
    public static final int STATE_TASK_OPENING_ANIM_RUNNING = getFlagForIndex("STATE_TASK_OPENING_ANIM_RUNNING");
    public static final int STATE_TASK_OPENING_ANIM_INTERRUPTED = getFlagForIndex("STATE_TASK_OPENING_ANIM_INTERRUPTED");
    public static final int STATE_FALLBACK_OPENING_ANIM_RUNNING = getFlagForIndex("STATE_FALLBACK_OPENING_ANIM_RUNNING");
    public static final int STATE_FALLBACK_OPENING_ANIM_INTERRUPTED = getFlagForIndex("STATE_FALLBACK_OPENING_ANIM_INTERRUPTED");

    public static final int STATE_BACK_ICON_CLOSING_ANIM_RUNNING = getFlagForIndex("STATE_BACK_ICON_CLOSING_ANIM_RUNNING");
    public static final int STATE_BACK_ICON_CLOSING_ANIM_INTERRUPTED = getFlagForIndex("STATE_ICON_CLOSING_ANIM_INTERRUPTED");
    public static final int STATE_BACK_WIDGET_CLOSING_ANIM_RUNNING = getFlagForIndex("STATE_BACK_WIDGET_CLOSING_ANIM_RUNNING");
    public static final int STATE_BACK_WIDGET_CLOSING_ANIM_INTERRUPTED = getFlagForIndex("STATE_BACK_WIDGET_CLOSING_ANIM_INTERRUPTED");
    public static final int STATE_BACK_FALLBACK_CLOSING_ANIM_RUNNING = getFlagForIndex("STATE_BACK_FALLBACK_CLOSING_ANIM_RUNNING");
    public static final int STATE_BACK_FALLBACK_CLOSING_ANIM_INTERRUPTED = getFlagForIndex("STATE_BACK_FALLBACK_CLOSING_ANIM_INTERRUPTED");

    public static final int STATE_SWIPE_ICON_CLOSING_ANIM_RUNNING = getFlagForIndex("STATE_SWIPE_ICON_CLOSING_ANIM_RUNNING");
    public static final int STATE_SWIPE_ICON_CLOSING_ANIM_INTERRUPTED = getFlagForIndex("STATE_SWIPE_ICON_CLOSING_ANIM_INTERRUPTED");
    public static final int STATE_SWIPE_WIDGET_CLOSING_ANIM_RUNNING = getFlagForIndex("STATE_SWIPE_WIDGET_CLOSING_ANIM_RUNNING");
    public static final int STATE_SWIPE_WIDGET_CLOSING_ANIM_INTERRUPTED = getFlagForIndex("STATE_SWIPE_WIDGET_CLOSING_ANIM_INTERRUPTED");
    public static final int STATE_SWIPE_FALLBACK_CLOSING_ANIM_RUNNING = getFlagForIndex("STATE_SWIPE_FALLBACK_CLOSING_ANIM_RUNNING");
    public static final int STATE_SWIPE_FALLBACK_CLOSING_ANIM_INTERRUPTED = getFlagForIndex("STATE_SWIPE_FALLBACK_CLOSING_ANIM_INTERRUPTED");

    public static final int STATE_COHESIVE_OPENING_ANIM_RUNNING = getFlagForIndex("STATE_COHESIVE_OPENING_ANIM_RUNNING");
    public static final int STATE_COHESIVE_OPENING_ANIM_INTERRUPTED = getFlagForIndex("STATE_COHESIVE_OPENING_ANIM_INTERRUPTED");


    private final QuickstepLauncher mLauncher;
    private FlymeRemoteAnimationTargets mRecentsAnimationTargets;
    private final MultiStateCallback mStateCallback;
    /**
     * A single reusable holder, null until the first updateWindowParams call.
     */
    private WindowParams mLatestWindowParams;
    private DeviceProfile mDp;

    /**
     * Registers for device profile changes and caches the current profile, so mDp keeps following
     * later profile changes.
     */
    public <T extends QuickstepLauncher> FlymeAppTransitionInterruptHelper(T launcher) {
        launcher.addOnDeviceProfileChangeListener(this);
        mDp = launcher.getDeviceProfile();
        mLauncher = launcher;
        mStateCallback = new MultiStateCallback(null);
    }



    public MultiStateCallback getStateCallback() {
        return mStateCallback;
    }

    @Override
    public void onDeviceProfileChanged(DeviceProfile dp) {
        mDp = dp;
    }

    /**
     * Marks every currently running tracked animation as interrupted, over all 11
     * running/interrupted pairs. Running bits are left set; they are cleared only when the
     * animation's end callback fires. When nothing is running, no state changes.
     */
    public void checkInterrupt() {
        setStateIfHasState(STATE_ICON_OPENING_ANIM_RUNNING, STATE_ICON_OPENING_ANIM_INTERRUPTED);
        setStateIfHasState(STATE_WIDGET_OPENING_ANIM_RUNNING, STATE_WIDGET_OPENING_ANIM_INTERRUPTED);
        setStateIfHasState(STATE_TASK_OPENING_ANIM_RUNNING, STATE_TASK_OPENING_ANIM_INTERRUPTED);
        setStateIfHasState(STATE_FALLBACK_OPENING_ANIM_RUNNING, STATE_FALLBACK_OPENING_ANIM_INTERRUPTED);

        setStateIfHasState(STATE_BACK_ICON_CLOSING_ANIM_RUNNING, STATE_BACK_ICON_CLOSING_ANIM_INTERRUPTED);
        setStateIfHasState(STATE_BACK_WIDGET_CLOSING_ANIM_RUNNING, STATE_BACK_WIDGET_CLOSING_ANIM_INTERRUPTED);
        setStateIfHasState(STATE_BACK_FALLBACK_CLOSING_ANIM_RUNNING, STATE_BACK_FALLBACK_CLOSING_ANIM_INTERRUPTED);

        setStateIfHasState(STATE_SWIPE_ICON_CLOSING_ANIM_RUNNING, STATE_SWIPE_ICON_CLOSING_ANIM_INTERRUPTED);
        setStateIfHasState(STATE_SWIPE_WIDGET_CLOSING_ANIM_RUNNING, STATE_SWIPE_WIDGET_CLOSING_ANIM_INTERRUPTED);
        setStateIfHasState(STATE_SWIPE_FALLBACK_CLOSING_ANIM_RUNNING, STATE_SWIPE_FALLBACK_CLOSING_ANIM_INTERRUPTED);

        setStateIfHasState(STATE_COHESIVE_OPENING_ANIM_RUNNING, STATE_COHESIVE_OPENING_ANIM_INTERRUPTED);

    }

    /**
     * 跟踪动画运动过程中的状态
     */
    public void trackAnimRunningState(Animator anim, int stateFlag) {
        anim.addListener(createAnimTrackingListener(stateFlag));
    }

    public void trackAnimRunningState(RectFSpringAnim anim, int stateFlag) {
        anim.addAnimatorListener(createAnimTrackingListener(stateFlag));
    }

    /**
     * Builds the listener shared by both trackAnimRunningState overloads; stateFlag is the running
     * bit of the animation being tracked.
     */
    private Animator.AnimatorListener createAnimTrackingListener(int stateFlag) {
        return new AnimatorListenerAdapter() {
            public void onAnimationStart(Animator animation) {
                // Starting any tracked animation wipes every interrupted bit, not only the one
                // paired with stateFlag. An interruption therefore stays visible to
                // hasOpeningAnimInterrupted and hasClosingAnimInterrupted only until the next
                // tracked animation starts.
                mStateCallback.clearState(STATE_ICON_OPENING_ANIM_INTERRUPTED |
                        STATE_WIDGET_OPENING_ANIM_INTERRUPTED |
                        STATE_TASK_OPENING_ANIM_INTERRUPTED |
                        STATE_FALLBACK_OPENING_ANIM_INTERRUPTED |
                        STATE_COHESIVE_OPENING_ANIM_INTERRUPTED |
                        STATE_BACK_WIDGET_CLOSING_ANIM_INTERRUPTED |
                        STATE_BACK_ICON_CLOSING_ANIM_INTERRUPTED |
                        STATE_BACK_FALLBACK_CLOSING_ANIM_INTERRUPTED |
                        STATE_SWIPE_ICON_CLOSING_ANIM_INTERRUPTED |
                        STATE_SWIPE_WIDGET_CLOSING_ANIM_INTERRUPTED |
                        STATE_SWIPE_FALLBACK_CLOSING_ANIM_INTERRUPTED);
                mStateCallback.setState(stateFlag);
                if (LauncherDebugConfig.DEBUG_INTERRUPT_ANIM) {
                    Log.d(TAG, "[interrupt] onAnimationStart called by " +
                            getStateType(stateFlag) +
                            " anim.");
                }
            }

            // Cancel changes no state. For an Animator, the running bit is still cleared, because
            // onAnimationEnd also fires after a cancel.
            public void onAnimationCancel(Animator animation) {
                if (LauncherDebugConfig.DEBUG_INTERRUPT_ANIM) {
                    Log.d(TAG, "[interrupt] onAnimationCancel called by " +
                            getStateType(stateFlag) +
                            " anim.", new Exception());
                }
            }

            public void onAnimationEnd(Animator animation) {
                // Clears only this animation's running bit; an interrupted bit that checkInterrupt
                // set during the run stays set after the end.
                mStateCallback.clearState(stateFlag);
                if (LauncherDebugConfig.DEBUG_INTERRUPT_ANIM) {
                    Log.d(TAG, "[interrupt] onAnimationEnd called by " +
                            getStateType(stateFlag) +
                            " anim.");
                }
            }
        };
    }

    /**
     * After the first call, the same WindowParams instance is overwritten in place, so a reference
     * obtained from getLatestWindowParams sees later updates. The rect is copied, so the caller
     * may go on reusing currentRectF.
     */
    public void updateWindowParams(int itemId, int taskId, int targetMode, String packageName, float alpha, float cornerRadius, RectF currentRectF) {
        if (mLatestWindowParams == null) {
            mLatestWindowParams = new WindowParams(itemId, taskId, targetMode, packageName, alpha, cornerRadius, currentRectF);
        } else {
            mLatestWindowParams.set(itemId, taskId, targetMode, packageName, alpha, cornerRadius, currentRectF);
        }
    }


    public WindowParams getLatestWindowParams() {
        return mLatestWindowParams;
    }

    public FlymeRemoteAnimationTargets getRecentsAnimationTargets() {
        return mRecentsAnimationTargets;
    }

    public void setRecentsAnimationTargets(FlymeRemoteAnimationTargets animatingTargets) {
        mRecentsAnimationTargets = animatingTargets;
    }

    /**
     * Looks up a single flag bit; a mask with several bits set has no entry and yields null.
     */
    private static String getStateType(int stateFlag) {
        return STATE_NAMES.get(stateFlag);
    }

    /**
     * Sets targetState only when requiredState is already set; otherwise the state is left
     * untouched.
     */
    private void setStateIfHasState(int requiredState, int targetState) {
        if (mStateCallback.hasStates(requiredState)) {
            mStateCallback.setState(targetState);
        }
    }

    /**
     * Only the icon, widget, fallback and cohesive opening interrupted bits are checked here.
     */
    public boolean hasOpeningAnimInterrupted() {
        return mStateCallback.hasStates(STATE_ICON_OPENING_ANIM_INTERRUPTED) ||
                mStateCallback.hasStates(STATE_WIDGET_OPENING_ANIM_INTERRUPTED) ||
                mStateCallback.hasStates(STATE_FALLBACK_OPENING_ANIM_INTERRUPTED) ||
                mStateCallback.hasStates(STATE_COHESIVE_OPENING_ANIM_INTERRUPTED);
    }

    /**
     * Only the back and swipe icon and widget closing interrupted bits are checked here.
     */
    public boolean hasClosingAnimInterrupted() {
        return mStateCallback.hasStates(STATE_BACK_ICON_CLOSING_ANIM_INTERRUPTED) ||
                mStateCallback.hasStates(STATE_BACK_WIDGET_CLOSING_ANIM_INTERRUPTED) ||
                mStateCallback.hasStates(STATE_SWIPE_ICON_CLOSING_ANIM_INTERRUPTED) ||
                mStateCallback.hasStates(STATE_SWIPE_WIDGET_CLOSING_ANIM_INTERRUPTED);
    }

    /**
     * Mutable snapshot of a transition window: item id, task id, target mode, package, alpha,
     * corner radius and current bounds.
     */
    public static class WindowParams {
        public int itemId = -1;
        public int targetMode;
        public float alpha;
        public int taskId;
        public float cornerRadius;
        public String packageName;
        /**
         * Final and allocated once; the constructor and set both copy into it instead of keeping
         * the caller's RectF.
         */
        public final RectF currentRectF = new RectF();

        public WindowParams(int itemId, int taskId, int targetMode, String packageName, float alpha, float cornerRadius, RectF currentRectF) {
            this.itemId = itemId;
            this.taskId = taskId;
            this.packageName = packageName;
            this.targetMode = targetMode;
            this.alpha = alpha;
            this.cornerRadius = cornerRadius;
            this.currentRectF.set(currentRectF);
        }

        public void set(int itemId, int taskId, int targetMode, String packageName, float alpha, float cornerRadius, RectF currentRectF) {
            this.itemId = itemId;
            this.taskId = taskId;
            this.packageName = packageName;
            this.targetMode = targetMode;
            this.alpha = alpha;
            this.cornerRadius = cornerRadius;
            this.currentRectF.set(currentRectF);
        }


    }


}
