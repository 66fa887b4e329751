/*
 * Chooses per-transition animation settings for launcher state changes, extending the stock
 * quickstep factory. createIndexPauseToOverviewAnim builds a fixed 350 ms config and asks the
 * state manager for an atomic animation from the current stable state into OVERVIEW.
 * prepareForAtomicAnimation fills a caller-supplied StateAnimationConfig by matching the from/to
 * pair against an ordered chain of cases and setting interpolators by slot number. Some cases
 * delegate to the parent first. Some edit-mode and peek transitions also reset workspace scale,
 * hotseat alpha, recents scale or the workspace's icon selection before the animation starts.
 */
package com.meizu.launcher.uioverrides.states;

import static com.android.launcher3.LauncherState.NORMAL;
import static com.android.launcher3.LauncherState.OVERVIEW;
import static com.android.launcher3.LauncherState.OVERVIEW_PEEK;
import static com.android.launcher3.anim.Interpolators.ACCEL;
import static com.android.launcher3.anim.Interpolators.DEACCEL;
import static com.android.launcher3.anim.Interpolators.DEACCEL_1_7;
import static com.android.launcher3.anim.Interpolators.DEACCEL_3;
import static com.android.launcher3.anim.Interpolators.OVERSHOOT_1_2;

import android.animation.Animator;
import android.view.View;

import com.android.launcher3.Hotseat;
import com.android.launcher3.LauncherAnimUtils;
import com.android.launcher3.LauncherState;
import com.android.launcher3.Workspace;
import com.android.launcher3.anim.Interpolators;
import com.android.launcher3.statemanager.StateManager;
import com.android.launcher3.states.StateAnimationConfig;
import com.android.launcher3.uioverrides.QuickstepLauncher;
import com.android.launcher3.uioverrides.states.QuickstepAtomicAnimationFactory;
import com.android.quickstep.views.RecentsView;
import com.meizu.flyme.launcher.anim.FlymeInterpolators;
import com.meizu.flyme.launcher.states.EditModeState;

public class QuickstepAtomicAnimationFactoryMZ extends QuickstepAtomicAnimationFactory {
    public QuickstepAtomicAnimationFactoryMZ(QuickstepLauncher activity) {
        super(activity);
    }

    @Override
    protected Animator createIndexPauseToOverviewAnim(float... progressValues) {
        StateAnimationConfig config = new StateAnimationConfig();
        config.duration = 350;
        // Only slots 0 and 10, plus 4 and 5 when the check below passes, receive interpolators
        // here.
        config.setInterpolator(0, OVERSHOOT_1_2);
        config.setInterpolator(10, DEACCEL_3);
        // Tests the lowest bit of OVERVIEW's visible-element mask; when it is set, slots 4 and 5
        // overshoot as well.
        if ((LauncherState.OVERVIEW.getVisibleElements(mActivity) & 1) != 0) {
            config.setInterpolator(4, OVERSHOOT_1_2);
            config.setInterpolator(5, OVERSHOOT_1_2);
        }

        StateManager<LauncherState> stateManager = ((QuickstepLauncher) mActivity).getStateManager();
        // The source is the current stable state, so the animation starts from whatever settled
        // state the launcher is in.
        return stateManager.createAtomicAnimation(stateManager.getCurrentStableState(), OVERVIEW,
                config);
    }

    /**
     * Sets the interpolators for various state animations
     */
    public void prepareForAtomicAnimation(LauncherState fromState, LauncherState toState,
                                          StateAnimationConfig config) {
        // This test is outside the else-if chain: a SPRING_LOADED target adds bit 4 to animFlags
        // and still goes through the cases below.
        if (toState == LauncherState.SPRING_LOADED) {
            config.animFlags |= 4;
        }
        // Cases are tested in order and only the first match runs. A pair that fits several
        // conditions gets the earliest case, so moving a case changes which settings apply.
        if (fromState == NORMAL && toState instanceof EditModeState) {
            config.setInterpolator(1, DEACCEL);
            config.setInterpolator(3, ACCEL);
            // clampToProgress runs ACCEL over progress 0 to 0.9 and holds it at 1 afterwards; for
            // example, at progress 0.45 ACCEL sees 0.5.
            config.setInterpolator(6, Interpolators.clampToProgress(Interpolators.ACCEL, 0, 0.90f));
            config.setInterpolator(7, ACCEL);
            config.setInterpolator(9, DEACCEL_1_7);
            Workspace ws = mActivity.getWorkspace();
            boolean isWorkspaceVisible = ws.getVisibility() == View.VISIBLE;
            // Forces scale 1 only on a visible workspace, so the transition begins from unscaled
            // size.
            if (isWorkspaceVisible) {
                ws.setScaleX(1f);
                ws.setScaleY(1f);
            }

            Hotseat hs = mActivity.getHotseat();
            // A hotseat already at alpha 0 stays hidden; only a visible, non-transparent hotseat
            // is forced fully opaque.
            boolean isHotseatVisible = hs.getVisibility() == View.VISIBLE && hs.getAlpha() > 0;
            if (isHotseatVisible) {
                hs.setAlpha(1f);
            }
            // Clears any icon selection the workspace holds before the edit state is entered.
            mActivity.getWorkspace().onResetSelectIcons();
        } else if (fromState == OVERVIEW && toState instanceof EditModeState) {
            config.setInterpolator(1, FlymeInterpolators.MZ_COMMOM_INTERPOLATOR_1);
            config.setInterpolator(3, FlymeInterpolators.MZ_COMMOM_INTERPOLATOR_1);
            config.setInterpolator(6, Interpolators.clampToProgress(Interpolators.ACCEL, 0, 0.90f));
            config.setInterpolator(7, FlymeInterpolators.MZ_COMMOM_INTERPOLATOR_1);
            config.setInterpolator(9, DEACCEL_1_7);
            config.setInterpolator(16, FlymeInterpolators.MZ_COMMOM_INTERPOLATOR_1);
            // The selection is cleared only when the target edit state carries the arrange flag.
            if (toState.hasFlag(LauncherState.FLAG_EDIT_ARRANGE)) {
                mActivity.getWorkspace().onResetSelectIcons();
            }
        } else if (fromState instanceof EditModeState && toState == LauncherState.SELECTED_EDIT_MODE) {
            config.setInterpolator(1, DEACCEL);
            config.setInterpolator(3, ACCEL);
            config.setInterpolator(6, Interpolators.clampToProgress(Interpolators.ACCEL, 0, 0.90f));
            config.setInterpolator(7, ACCEL);
            config.setInterpolator(9, DEACCEL_1_7);
        } else if (toState == NORMAL && (fromState == OVERVIEW || fromState == LauncherState.OVERVIEW_SPLIT_SELECT)) {
            // Unlike the peek/hint case below, this case does not call the parent, so slots not
            // set here keep the config's incoming values.
            config.setInterpolator(1, FlymeInterpolators.MZ_COMMOM_INTERPOLATOR_1);
            config.setInterpolator(3, FlymeInterpolators.MZ_COMMOM_INTERPOLATOR_1);
            config.setInterpolator(6, Interpolators.clampToProgress(Interpolators.ACCEL, 0, 0.90f));
            config.setInterpolator(7, FlymeInterpolators.TASK_MENU_TRANSITION);
            config.setInterpolator(9, FlymeInterpolators.MZ_COMMOM_INTERPOLATOR_2);
            config.setInterpolator(16, FlymeInterpolators.MZ_COMMOM_INTERPOLATOR_1);
        } else if (toState == NORMAL && (fromState == OVERVIEW_PEEK || fromState == LauncherState.HINT_STATE)) {
            // The parent runs first, so the slots set after it override the parent's choices while
            // its other settings remain.
            super.prepareForAtomicAnimation(fromState, toState, config);
            config.setInterpolator(1, FlymeInterpolators.MZ_COMMOM_INTERPOLATOR_1);
            config.setInterpolator(3, FlymeInterpolators.LINEAR);
            config.setInterpolator(6, Interpolators.clampToProgress(Interpolators.ACCEL, 0, 0.90f));
            config.setInterpolator(7, FlymeInterpolators.TASK_MENU_TRANSITION);
            config.setInterpolator(9, FlymeInterpolators.MZ_COMMOM_INTERPOLATOR_2);
            config.setInterpolator(16, FlymeInterpolators.MZ_COMMOM_INTERPOLATOR_1);
        } else if (toState == NORMAL && fromState instanceof EditModeState) {
            // Only clears the icon selection; the config is left as received and the parent is not
            // called.
            Workspace workspace = mActivity.getWorkspace();
            workspace.onResetSelectIcons();
        } else if (toState == OVERVIEW_PEEK && (fromState == LauncherState.NORMAL || fromState == LauncherState.HINT_STATE)) {
            config.setInterpolator(9, FlymeInterpolators.MZ_COMMOM_INTERPOLATOR_1);
            config.setInterpolator(7, FlymeInterpolators.MZ_COMMOM_INTERPOLATOR_1);
            config.setInterpolator(16, FlymeInterpolators.MZ_COMMOM_INTERPOLATOR_1);
            config.setInterpolator(1, FlymeInterpolators.LINEAR);
            config.setInterpolator(6, FlymeInterpolators.MZ_COMMOM_INTERPOLATOR_1);
            // Unless the panel is missing or the device is in multi-window mode, the recents view
            // is placed at scale 1.4 with zero translation before the animation starts.
            RecentsView rv = (RecentsView) mActivity.getOverviewPanel();
            if (rv != null && !mActivity.getDeviceProfile().isMultiWindowMode) {
                LauncherAnimUtils.SCALE_PROPERTY.setValue(rv, 1.4f);
                rv.setTranslationX(0);
                rv.setTranslationY(0);
            }
        } else if ((fromState == NORMAL || fromState == LauncherState.HINT_STATE) && (toState == OVERVIEW)) {
            config.setInterpolator(1, FlymeInterpolators.MZ_COMMOM_INTERPOLATOR_1);
            // Slot 2 is set in this case only.
            config.setInterpolator(2, FlymeInterpolators.MZ_COMMOM_INTERPOLATOR_1);
            config.setInterpolator(3, FlymeInterpolators.MZ_COMMOM_INTERPOLATOR_1);
            config.setInterpolator(7, FlymeInterpolators.MZ_COMMOM_INTERPOLATOR_1);
            config.setInterpolator(6, FlymeInterpolators.MZ_COMMOM_INTERPOLATOR_1);
            config.setInterpolator(9, FlymeInterpolators.MZ_COMMOM_INTERPOLATOR_1);
        } else {
            // In the fallback, edit-mode targets are split by flag, checking selected before
            // arrange. An edit-mode target with neither flag gets no settings and no parent call.
            if (toState instanceof EditModeState) {
                if (toState.hasFlag(LauncherState.FLAG_EDIT_SELECTED)) {
                    config.setInterpolator(1, DEACCEL);
                    config.setInterpolator(3, ACCEL);
                    config.setInterpolator(6, Interpolators.clampToProgress(Interpolators.ACCEL, 0, 0.90f));
                    config.setInterpolator(7, ACCEL);
                    config.setInterpolator(9, DEACCEL_1_7);
                    // From OVERVIEW, the values just set are replaced by the common interpolator
                    // set and slot 16 is added.
                    if (fromState == LauncherState.OVERVIEW) {
                        config.setInterpolator(1, FlymeInterpolators.MZ_COMMOM_INTERPOLATOR_1);
                        config.setInterpolator(3, FlymeInterpolators.MZ_COMMOM_INTERPOLATOR_1);
                        config.setInterpolator(6, Interpolators.clampToProgress(Interpolators.ACCEL, 0, 0.90f));
                        config.setInterpolator(7, FlymeInterpolators.MZ_COMMOM_INTERPOLATOR_1);
                        config.setInterpolator(9, DEACCEL_1_7);
                        config.setInterpolator(16, FlymeInterpolators.MZ_COMMOM_INTERPOLATOR_1);
                    }
                } else if (toState.hasFlag(LauncherState.FLAG_EDIT_ARRANGE)) {
                    Workspace workspace = mActivity.getWorkspace();
                    if (fromState == LauncherState.NORMAL) {
                        config.setInterpolator(1, DEACCEL);
                        config.setInterpolator(3, ACCEL);
                        config.setInterpolator(6, Interpolators.clampToProgress(Interpolators.ACCEL, 0, 0.90f));
                        config.setInterpolator(7, ACCEL);
                        config.setInterpolator(9, DEACCEL_1_7);
                        // Same reset as the first edit-mode case: a visible workspace goes to
                        // scale 1 and a visible, non-transparent hotseat to alpha 1.
                        boolean isWorkspaceVisible = workspace.getVisibility() == View.VISIBLE;
                        if (isWorkspaceVisible) {
                            workspace.setScaleX(1f);
                            workspace.setScaleY(1f);
                        }

                        Hotseat hs = mActivity.getHotseat();
                        boolean isHotseatVisible = hs.getVisibility() == View.VISIBLE && hs.getAlpha() > 0;
                        if (isHotseatVisible) {
                            hs.setAlpha(1f);
                        }
                    } else if (fromState == LauncherState.OVERVIEW) {
                        config.setInterpolator(1, FlymeInterpolators.MZ_COMMOM_INTERPOLATOR_1);
                        config.setInterpolator(3, FlymeInterpolators.MZ_COMMOM_INTERPOLATOR_1);
                        config.setInterpolator(6, Interpolators.clampToProgress(Interpolators.ACCEL, 0, 0.90f));
                        config.setInterpolator(7, FlymeInterpolators.MZ_COMMOM_INTERPOLATOR_1);
                        config.setInterpolator(9, DEACCEL_1_7);
                        config.setInterpolator(16, FlymeInterpolators.MZ_COMMOM_INTERPOLATOR_1);
                    } else {
                        // Arrange targets from any other source take the parent's settings; every
                        // arrange path then clears the selection below.
                        super.prepareForAtomicAnimation(fromState, toState, config);
                    }
                    workspace.onResetSelectIcons();
                }

            } else {
                // Non-edit targets that match no case above get the parent's settings unchanged.
                super.prepareForAtomicAnimation(fromState, toState, config);
            }
        }
    }




}
