/*
 * Defines an overview-peek launcher state on top of OverviewState with a fixed flag set. In this
 * state the workspace and hotseat stay fully opaque and unscrimmed and share one scale and
 * translation, while the overview sits at full scale with a fixed offset.
 */
package com.meizu.launcher.uioverrides.states;

import android.graphics.Color;

import com.android.launcher3.DeviceProfile;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherState;
import com.android.launcher3.uioverrides.states.OverviewState;
import com.meizu.flyme.launcher.anim.FlymeInterpolators;

public class OverviewPeekState extends OverviewState {
    /**
     * Combined bitwise and handed whole to the parent constructor, so adding or dropping a flag
     * here changes how the state answers every flag query.
     */
    private static final int STATE_FLAGS =
            FLAG_WORKSPACE_ICONS_CAN_BE_DRAGGED | 2
                    | FLAG_OVERVIEW_UI
                    | FLAG_WORKSPACE_INACCESSIBLE
                    | FLAG_CLOSE_POPUPS
                    | FLAG_HAS_SYS_UI_SCRIM;

    private static final float OVERVIEW_OFFSET = 0.53f;

    public OverviewPeekState(int id) {
        super(id, STATE_FLAGS);
    }

    @Override
    public float[] getOverviewScaleAndOffset(Launcher launcher) {
        // Returns scale 1 and offset OVERVIEW_OFFSET for any launcher or device profile.
        return new float[]{1f, OVERVIEW_OFFSET};
    }

    public int getVisibleElements(Launcher launcher) {
        DeviceProfile dp = launcher.getDeviceProfile();
        // The returned mask depends only on whether the device profile uses the vertical bar
        // layout.
        return dp.isVerticalBarLayout() ? 5 : 33;
    }

    public float getVerticalProgress(Launcher launcher) {
        return 0f;
    }

    @Override
    public LauncherState.PageAlphaProvider getWorkspacePageAlphaProvider(Launcher launcher) {
        return new PageAlphaProvider(FlymeInterpolators.MZ_COMMOM_INTERPOLATOR_1) {
            @Override
            public float getPageAlpha(int pageIndex) {
                // Every page index gets full opacity.
                return 1f;
            }
        };
    }

    @Override
    public int getWorkspaceScrimColor(Launcher launcher) {
        return Color.TRANSPARENT;
    }

    @Override
    public ScaleAndTranslation getHotseatScaleAndTranslation(Launcher launcher) {
        // The hotseat reuses the workspace values, so the two scale and move together in this
        // state.
        return getWorkspaceScaleAndTranslation(launcher);
    }
}
