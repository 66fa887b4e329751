/*
 * Adapts a GlobalDragItemInfo and its widget provider into a launcher ItemInfo so that launcher
 * drop and bind code can handle the dragged widget as an app widget item. The constructor copies
 * id, spans, container, screen and cell from the drag item and fixes the type as an app widget.
 * Callers may set boundWidget and replace the widget id. After that, getLauncherAppWidgetInfo
 * either finds the existing model item or builds a new one from these fields.
 */
package com.meizu.flyme.launcher.dragndrop;

import android.appwidget.AppWidgetHostView;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;
import com.android.launcher3.widget.LauncherAppWidgetProviderInfo;
import com.android.launcher3.widget.WidgetAddFlowHandler;
import com.android.launcher3.widget.util.WidgetSizes;
import com.meizu.flyme.assistant.widgetdrag.GlobalDragItemInfo;

public class GlobalDragWidgetInfo extends ItemInfo {

    private final GlobalDragItemInfo mGlobalDragItemInfo;

    private final LauncherAppWidgetProviderInfo mWidgetProviderInfo;

    /**
     * A non-null value lets getLauncherAppWidgetInfo build a fresh model item when no lookup by id
     * is made.
     */
    public AppWidgetHostView boundWidget;
    public Bundle bindOptions = null;

    /**
     * Starts as the drag item's widget id; a LauncherAppWidgetInfo built later takes whatever
     * value is current.
     */
    private int mAppWidgetId;

    /**
     * Only the value 1 changes behaviour here: with a valid id, it sends both lookups to the
     * model's items map.
     */
    private final int mDragSource;

    private final Intent mIntent;

    public GlobalDragWidgetInfo(GlobalDragItemInfo itemInfo, LauncherAppWidgetProviderInfo widgetProviderInfo, int from) {
        this.mGlobalDragItemInfo = itemInfo;
        this.mWidgetProviderInfo = widgetProviderInfo;
        this.mDragSource = from;
        this.mAppWidgetId = itemInfo.getAppWidgetId();
        this.id = itemInfo.getId();
        this.itemType = LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET;
        this.user = widgetProviderInfo.getProfile();
        this.spanX = itemInfo.getSpanX();
        this.spanY = itemInfo.getSpanY();
        this.minSpanX = itemInfo.getMinSpanX();
        this.minSpanY = itemInfo.getMinSpanY();
        this.container = itemInfo.getContainer();
        this.screenId = itemInfo.getScreenId();
        this.cellX = itemInfo.getCellX();
        this.cellY = itemInfo.getCellY();

        // The intent carries only the provider component, so getIntent and getTargetComponent name
        // the same provider.
        mIntent = new Intent();
        mIntent.setComponent(widgetProviderInfo.provider);
    }

    public int getDragSource() {
        return mDragSource;
    }

    public LauncherAppWidgetProviderInfo getAppWidgetProviderInfo() {
        return mWidgetProviderInfo;
    }

    public GlobalDragItemInfo getGlobalDragItemInfo() {
        return mGlobalDragItemInfo;
    }

    @Override
    public ComponentName getTargetComponent() {
        return mWidgetProviderInfo.provider;
    }

    @Override
    public Intent getIntent() {
        return mIntent;
    }

    public int getAppWidgetId() {
        return mAppWidgetId;
    }

    public void setAppWidgetId(int appWidgetId) {
        this.mAppWidgetId = appWidgetId;
    }

    /**
     * A new handler is created on every call.
     */
    public WidgetAddFlowHandler getHandler() {
        return new WidgetAddFlowHandler(mWidgetProviderInfo);
    }

    public Bundle getDefaultSizeOptions(Context context) {
        // Uses the current spanX and spanY, so span changes made after construction affect the
        // size options.
        return WidgetSizes.getWidgetSizeOptions(context, mWidgetProviderInfo.provider, spanX, spanY);
    }

    public LauncherAppWidgetInfo getModelItem(Launcher launcher) {
        // Drag source 1: the widget already exists in the launcher model
        if (mDragSource == 1 && id != -1) {
            // The map may hold no entry or a non-widget item for this id; the instanceof check
            // turns both cases into null.
            ItemInfo info = launcher.getModel().getBgDataModel().itemsIdMap.get(id);
            if (info instanceof  LauncherAppWidgetInfo) {
                return (LauncherAppWidgetInfo)info;
            }
        }
        return null;
    }

    /**
     * Unlike getModelItem, it can fall back to building a new item once a host view is bound. For
     * example, source 1 with id -1 skips the lookup and takes the bound-widget branch. Source 1
     * with an id missing from the model returns null without trying that branch.
     */
    public LauncherAppWidgetInfo getLauncherAppWidgetInfo(Launcher launcher) {
        if (mDragSource == 1 && id != -1) {
            ItemInfo info = launcher.getModel().getBgDataModel().itemsIdMap.get(id);
            if (info instanceof  LauncherAppWidgetInfo) {
                return (LauncherAppWidgetInfo)info;
            }
        } else if (boundWidget != null) {
            int appWidgetId = mAppWidgetId;
            // The new item mirrors this object's placement fields and is not added to the model
            // here.
            LauncherAppWidgetInfo launcherInfo = new LauncherAppWidgetInfo();
            launcherInfo.appWidgetId = appWidgetId;
            launcherInfo.providerName = mWidgetProviderInfo.provider;
            launcherInfo.id = id;
            launcherInfo.itemType = LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET;
            launcherInfo.user = mWidgetProviderInfo.getProfile();
            launcherInfo.spanX = spanX;
            launcherInfo.spanY = spanY;
            launcherInfo.minSpanX = minSpanX;
            launcherInfo.minSpanY = minSpanY;
            launcherInfo.container = container;
            launcherInfo.screenId = screenId;
            launcherInfo.cellX = cellX;
            launcherInfo.cellY = cellY;

            return launcherInfo;
        }
        return null;
    }


}
