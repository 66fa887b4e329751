/*
 * Shows a secondary task menu that lists the devices a recents task can be moved to and starts the
 * move on the chosen one. showFlowDeviceForTask inflates the view and populates it, which adds one
 * row per flow-device shortcut. Each row shows a check mark on the device the task currently runs
 * on and a loading view while a move is pending. The task must be authorized before it can move;
 * otherwise the clicked row is remembered, and a content observer, registered only while the view
 * is attached, replays that click when authorization for the same package is reported.
 * orientAroundTaskView uses the width of the last added row to line the menu up with the
 * thumbnail.
 */
package com.android.quickstep.views;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.launcher3.BaseDraggingActivity;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.config.FeatureFlags;
import com.android.launcher3.popup.SystemShortcut;
import com.android.launcher3.touch.PagedOrientationHandler;
import com.android.launcher3.views.BaseDragLayer;
import com.android.quickstep.TaskOverlayFactory;
import com.android.quickstep.TaskShortcutFactory;
import com.meizu.common.widget.LoadingView;
import com.meizu.flyme.launcher.R;
import com.meizu.flyme.launcher.quickstep.appcast.RecentsAppCastController;
import com.meizu.flyme.launcher.quickstep.appcast.RecentsAppCastSdkManager;
import com.ixnelia.easyshare.api.bean.LinkDevice;

/**
 * 二级菜单，用于选择任务流转到的设备
 */
public class TaskMenuFlowDeviceView extends TaskMenuView {
    private static final String TAG = "TaskMenuFlowDeviceView";
    /**
     * Width in pixels of the most recently added option row, written by addMenuOption and read by
     * orientAroundTaskView to align the menu's end with the thumbnail's end; it stays 0 until a
     * row is added.
     */
    protected float menuWidth = 0;

    public TaskMenuFlowDeviceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TaskMenuFlowDeviceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Inflates a new menu with the drag layer as layout parent but not attached, then returns
     * populateAndShowForTask's result; the inflated layout's root must be this class or the cast
     * throws.
     */
    public static boolean showFlowDeviceForTask(TaskView.TaskIdAttributeContainer taskContainer) {
        BaseDraggingActivity activity = BaseDraggingActivity.fromContext(
                taskContainer.getTaskView().getContext());
        TaskMenuFlowDeviceView taskMenuView = (TaskMenuFlowDeviceView) activity.getLayoutInflater()
                .inflate(R.layout.task_flow_device_menu, activity.getDragLayer(), false);
        return taskMenuView.populateAndShowForTask(taskContainer);
    }

    @Override
    protected void addMenuOptions(TaskView.TaskIdAttributeContainer taskContainer) {
        // Each flow-device shortcut becomes one row, in the factory's order; updateCastLoadState
        // later pairs these rows with the task's usable device list by index.
        TaskOverlayFactory.getEnableFlowDeviceShortcuts(mTaskView, taskContainer)
                .forEach(this::addMenuOption);
    }

    @Override
    protected void addMenuOption(SystemShortcut menuOption) {
        // Row state depends on the task's casting device, so no row is added without a task view.
        if (mTaskView == null) {
            Log.d(TAG, "addMenuOption mTaskView is null ");
            return;
        }
        LinearLayout menuOptionView = (LinearLayout) mActivity.getLayoutInflater().inflate(
                R.layout.task_flow_view_menu_option, this, false);
        TextView tvDeviceName = menuOptionView.findViewById(R.id.text);
        LoadingView mLoadingView = menuOptionView.findViewById(R.id.flowLoadView);
        View icon = menuOptionView.findViewById(R.id.icon);
        ImageView selectImage = menuOptionView.findViewById(R.id.iv_select);
        // For device shortcuts, the check mark goes on the self-device row while nothing is
        // casting, or on the row whose device id equals the casting device's id; the loading view
        // starts hidden on every row.
        if (menuOption instanceof TaskShortcutFactory.DeviceSystemShortcut) {
            TaskShortcutFactory.DeviceSystemShortcut mDeviceSystemShortcut = (TaskShortcutFactory.DeviceSystemShortcut) menuOption;
            tvDeviceName.setText(mDeviceSystemShortcut.getDeviceName());
            icon.setBackgroundResource(mDeviceSystemShortcut.getBgDrawable());
            LinkDevice mCurrentTaskCastingDevice = mTaskView.getCurrentTaskCastingDevice();
            if (SELF_DEVICE_CAST_NAME.equals(mDeviceSystemShortcut.getDeviceName()) && mCurrentTaskCastingDevice == null) {
                //本机
                selectImage.setVisibility(View.VISIBLE);
                mLoadingView.setVisibility(View.GONE);
            } else if (mCurrentTaskCastingDevice != null && mCurrentTaskCastingDevice.getId().equals(mDeviceSystemShortcut.getLinkCastDevice().getId())) {
                selectImage.setVisibility(View.VISIBLE);
                mLoadingView.setVisibility(View.GONE);
            } else {
                selectImage.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.GONE);
            }
        }
        menuOptionView.setBackgroundResource(R.drawable.bg_task_menu_item_press);
        menuOptionView.setOnClickListener(view -> {
            // Clicks do anything only when live tile is off, the option is a device shortcut, and
            // the cast SDK's common ability is available.
            if (!FeatureFlags.ENABLE_QUICKSTEP_LIVE_TILE.get() && menuOption instanceof TaskShortcutFactory.DeviceSystemShortcut) {
                if (mTaskView == null || RecentsAppCastSdkManager.getSingleton().getCommonAbility() == null) {
                    return;
                }
                if (mTaskView.getTask() == null || mTaskView.getTask().getTopComponent() == null) {
                    Log.d(TAG, "task is null or topComponent is null " + mTaskView.getTask());
                    return;
                }
                // An unauthorized package stops the click after the authorization request is
                // broadcast, and this row is kept so the content observer can click it again once
                // that package is reported.
                if (!RecentsAppCastSdkManager.isAppAuthorized(view.getContext(), mTaskView.getTask().getTopComponent().getPackageName())) {
                    //如果是未授权应用 需要跳转到协流授权页面
                    RecentsAppCastSdkManager.sendAppAuthorizedBroadcast(view.getContext(), mTaskView.getTask().getTopComponent().getPackageName(), mTaskView.getTask().title);
                    clickView = view;
                    return;
                }
                TaskShortcutFactory.DeviceSystemShortcut mDeviceSystemShortcut = (TaskShortcutFactory.DeviceSystemShortcut) menuOption;
                // Picking the device the task already runs on does nothing: that is the
                // self-device row while nothing casts, or the row of the current casting device.
                if (mTaskView.getCurrentTaskCastingDevice() == null && SELF_DEVICE_CAST_NAME.equals(mDeviceSystemShortcut.getDeviceName())) {
                    return;
                }
                if (mTaskView.getCurrentTaskCastingDevice() != null && mTaskView.getCurrentTaskCastingDevice().getId().equals(mDeviceSystemShortcut.getLinkCastDevice().getId())) {
                    //还是这个设备
                    return;
                }
                //跳转到协流设备
                mLoadingView.setVisibility(View.VISIBLE);
                selectImage.setVisibility(View.GONE);
                // The intent targets the task's top component and carries the task id as an extra;
                // the loading view has already replaced the check mark, and it stays until
                // updateCastLoadState refreshes the rows.
                Intent intent = new Intent();
                intent.putExtra("flymeLauncherRecentTargetTaskId", mTaskView.getTask().key.id);
                intent.setComponent(mTaskView.getTask().getTopComponent());
                RecentsAppCastSdkManager.getSingleton().getCommonAbility().startActivityOnTargetDevice(mDeviceSystemShortcut.getLinkCastDevice().getId(), intent);
                // Records the task id and package with the controller once the start request has
                // been sent.
                RecentsAppCastController.prepareAppFlowTaskId(mTaskView.getTask().key.id, mTaskView.getTask().getTopComponent().getPackageName());
                Log.d(TAG, "start app cast current device id: " + mDeviceSystemShortcut.getLinkCastDevice().getId() + "   taskID: " + mTaskView.getTask().key.id + "   " + mTaskView.getTask().getTopComponent());
            }

        });

        // Measuring with unspecified specs gives the row's natural width, which becomes menuWidth;
        // if it is wider than the task view, the row is narrowed to the task width plus one pixel,
        // e.g. a 600px row on a 500px task becomes 501px.
        menuOptionView.measure(0, 0);
        int currentOptionViewWidth = menuOptionView.getMeasuredWidth();
        this.menuWidth = currentOptionViewWidth;
        if (mTaskContainer.getThumbnailView().getTaskView().getWidth() < currentOptionViewWidth) {
            LinearLayout.LayoutParams optionViewLayoutParams = (LinearLayout.LayoutParams) menuOptionView.getLayoutParams();
            optionViewLayoutParams.width = mTaskContainer.getThumbnailView().getTaskView().getWidth() + 1;
            menuOptionView.setLayoutParams(optionViewLayoutParams);
            menuWidth = optionViewLayoutParams.width;
        }
        mOptionLayout.addView(menuOptionView);
    }

    @Override
    protected void orientAroundTaskView(TaskView.TaskIdAttributeContainer taskContainer) {
        // Placement needs the recents panel's orientation handler; without the panel the menu
        // keeps its current position.
        RecentsView recentsView = mActivity.getOverviewPanel();
        if (recentsView == null) {
            return;
        }
        PagedOrientationHandler orientationHandler = recentsView.getPagedOrientationHandler();

        // Measure unconstrained to get the wanted dimensions (width & height)
        measure(0, 0);

        DeviceProfile deviceProfile = mActivity.getDeviceProfile();
        // Get position of the thumbnail relative to the drag layer
        mActivity.getDragLayer().getDescendantRectRelativeToSelf(taskContainer.getThumbnailView(),
                sTempRect);

        // Align task menu to thumbnail's end
        Rect insets = mActivity.getDragLayer().getInsets();
        BaseDragLayer.LayoutParams params = (BaseDragLayer.LayoutParams) getLayoutParams();
        // At 0 or 360 degrees the menu's left edge goes to the thumbnail's left plus (thumbnail
        // width − menuWidth) + 1, so the right edges meet; e.g. a 500px thumbnail and a 300px menu
        // give an offset of 201. At 90 and 270 degrees the thumbnail height is used instead, added
        // at 90 and subtracted at 270, with one-pixel margin nudges. Any other angle leaves the
        // position as it was.
        float degreeRotated = orientationHandler.getDegreesRotated();

        if (degreeRotated != 0 && degreeRotated != 360) {
            if (degreeRotated == 90) {
                params.topMargin = params.topMargin - 1;
                params.rightMargin = params.rightMargin + 1;
                setPosition(sTempRect.left - insets.left, sTempRect.top - insets.top + (taskContainer.getThumbnailView().getHeight() - menuWidth), 0);
            } else if (degreeRotated == 270) {
                params.topMargin = params.topMargin + 1;
                setPosition(sTempRect.left - insets.left, sTempRect.top - insets.top - (taskContainer.getThumbnailView().getHeight() - menuWidth), 0);
            }

        } else {
            setPosition(sTempRect.left - insets.left + (taskContainer.getThumbnailView().getWidth() - menuWidth) + 1, sTempRect.top - insets.top, 0);
        }

        int padding = getResources().getDimensionPixelSize(R.dimen.task_menu_vertical_padding);
        final int taskMenuWidth = orientationHandler.getTaskMenuWidth(taskContainer.getThumbnailView(),
                deviceProfile, -1);
        params.width = taskMenuWidth - 2 * padding;
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The dimension resource sets a minimum width, so the wrap-content menu does not shrink
        // below it.
        final int menuWidth = getResources().getDimensionPixelSize(R.dimen.task_menu_width);
        setMinimumWidth(menuWidth);

        setOutlineSpotShadowColor(Color.BLACK);
        params.gravity = Gravity.LEFT;
        setLayoutParams(params);
        // Copying the task view's scale makes the menu match the scaled thumbnail it sits on.
        setScaleX(mTaskView.getScaleX());
        setScaleY(mTaskView.getScaleY());

        // The divider is transparent and dividers are switched off, so options are separated only
        // by the spacing the orientation handler applies.
        ShapeDrawable divider = new ShapeDrawable(new RectShape());
        divider.getPaint().setColor(getResources().getColor(android.R.color.transparent));
        int dividerSpacing = (int) getResources().getDimension(R.dimen.task_menu_spacing);
        mOptionLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
        orientationHandler.setTaskOptionsMenuLayoutOrientation(deviceProfile, mOptionLayout,
                dividerSpacing, divider);
        setUpMenuScrollViewSize();
    }

    /**
     * Refreshes the check marks after a cast change by pairing row i with device i of the task's
     * usable list. Nothing happens when the list is null or the counts differ, e.g. 3 rows against
     * 4 devices. Row 0 counts as the self device while nothing casts. A marked row also triggers
     * animateOpenOrClosedMz(true), and every loading view is hidden.
     */
    public void updateCastLoadState(TaskView taskView) {
        if (taskView.getUsableCastDeviceList() == null || mOptionLayout.getChildCount() != taskView.getUsableCastDeviceList().size()) {
            return;
        }
        for (int i = 0; i < taskView.getUsableCastDeviceList().size(); i++) {
            LinearLayout childLayout = (LinearLayout) mOptionLayout.getChildAt(i);
            ImageView appFlowStateImage = childLayout.findViewById(R.id.iv_select);
            LoadingView appFlowloadViewState = childLayout.findViewById(R.id.flowLoadView);
            LinkDevice mLinkDevice = taskView.getUsableCastDeviceList().get(i);
            LinkDevice mCurrentTaskCastingDevice = mTaskView.getCurrentTaskCastingDevice();
            if (i == 0 && mCurrentTaskCastingDevice == null) {
                appFlowStateImage.setVisibility(View.VISIBLE);
                appFlowloadViewState.setVisibility(View.GONE);
                animateOpenOrClosedMz(true);
            } else if (mCurrentTaskCastingDevice != null && mCurrentTaskCastingDevice.getId().equals(mLinkDevice.getId())) {
                appFlowStateImage.setVisibility(View.VISIBLE);
                appFlowloadViewState.setVisibility(View.GONE);
                animateOpenOrClosedMz(true);
            } else {
                appFlowStateImage.setVisibility(View.GONE);
                appFlowloadViewState.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Row whose click was held back for authorization; the content observer replays its click.
     */
    private View clickView;//授权点击的view

    /**
     * Device name that marks the self-device row, compared against shortcut names.
     */
    public static final String SELF_DEVICE_CAST_NAME = "本机";        //本机标识的名称 用以标识本机的情况
    /**
     * Built with a Handler on the thread that creates the view, so onChange runs on that looper.
     * It replays the stored click only when the uri's pakName query parameter equals the task's
     * top package.
     */
    private final ContentObserver mAppAuthorizedObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            if (uri != null && mTaskView != null && clickView != null && mTaskView.getTask() != null && mTaskView.getTask().getTopComponent() != null) {
                String pakName = uri.getQueryParameter("pakName");
                if (mTaskView.getTask().getTopComponent().getPackageName().equals(pakName)) {
                    clickView.performClick();
                }
                Log.d(TAG, "pakName:" + pakName + "    " + mTaskView.getTask().getTopComponent().getPackageName());
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is tied to attachment and undone on detach, so only an attached menu reacts
        // to authorization notifications.
        getContext().getContentResolver().registerContentObserver(RecentsAppCastSdkManager.ONE_APP_FLOW_FORWARD_AUTH_URI, false, mAppAuthorizedObserver);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getContext().getContentResolver().unregisterContentObserver(mAppAuthorizedObserver);
    }
}
