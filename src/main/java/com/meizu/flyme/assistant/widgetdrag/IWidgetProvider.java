/*
 * Contract for hosting app widgets during a drag: look up info for an id, swap or read the host,
 * bind a provider to a new id, and create a host view for a bound id.
 */
package com.meizu.flyme.assistant.widgetdrag;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.util.Pair;

public interface IWidgetProvider {
    AppWidgetProviderInfo getAppWidgetInfo(int appWidgetId);

    void setAppWidgetHost(AppWidgetHost appWidgetHost);

    AppWidgetHost getAppWidgetHost();

    AppWidgetHostView createAppWidgetHostView(int widgetId, AppWidgetProviderInfo appWidgetInfo);

    Pair<AppWidgetProviderInfo, Integer> bindAppWidgetHostView(ComponentName provider);
}
