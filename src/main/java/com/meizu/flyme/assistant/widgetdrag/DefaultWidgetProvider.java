/*
 * Hosts app widgets in its own AppWidgetHost and uses the system AppWidgetManager to bind widgets
 * and look up their info. A caller binds a provider component to get its info and a new id, then
 * passes that pair to createAppWidgetHostView to get a view. setAppWidgetHost swaps in another
 * host, and later id allocation, deletion and view creation then go through that host.
 */
package com.meizu.flyme.assistant.widgetdrag;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.util.Pair;

import com.meizu.flyme.assistant.utils.XLog;

public class DefaultWidgetProvider implements IWidgetProvider {
    private static final String TAG = "GlobalWidgetDrag";
    private static final int APPWIDGET_HOST_ID = 512;
    protected AppWidgetManager mAppWidgetManager;
    protected AppWidgetHost mAppWidgetHost;
    private Context mContext;
    public DefaultWidgetProvider(Context context) {
        mContext = context;
        mAppWidgetManager = AppWidgetManager.getInstance(context);
        // A host is created here so the provider works before any host is set; setAppWidgetHost
        // replaces it.
        mAppWidgetHost = new AppWidgetHost(mContext, APPWIDGET_HOST_ID);
    }

    @Override
    public AppWidgetProviderInfo getAppWidgetInfo(int appWidgetId) {
        return mAppWidgetManager.getAppWidgetInfo(appWidgetId);
    }

    @Override
    public void setAppWidgetHost(AppWidgetHost appWidgetHost) {
        mAppWidgetHost = appWidgetHost;
    }

    @Override
    public AppWidgetHost getAppWidgetHost() {
        return mAppWidgetHost;
    }

    @Override
    public AppWidgetHostView createAppWidgetHostView(int widgetId, AppWidgetProviderInfo appWidgetInfo) {
        // A view needs both a valid id and resolved info; otherwise this logs and returns null.
        if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID && appWidgetInfo != null) {
            return mAppWidgetHost.createView(
                    mContext,
                    widgetId,
                    appWidgetInfo);
        } else {
            XLog.i(TAG, "DefaultGlobalWidgetProvider can not create AppWidgetHostView !");
        }
        return null;
    }

    @Override
    public Pair<AppWidgetProviderInfo, Integer> bindAppWidgetHostView(ComponentName provider) {
        int appWidgetId = mAppWidgetHost.allocateAppWidgetId();
        AppWidgetProviderInfo info;
        // Binding returns false when the caller is not allowed to bind this provider; the freshly
        // allocated id is then deleted so it is not leaked, and null is returned.
        boolean success = mAppWidgetManager.bindAppWidgetIdIfAllowed(appWidgetId, provider, null);
        if (success) {
            info = mAppWidgetManager.getAppWidgetInfo(appWidgetId);
        } else {
            XLog.i(TAG, "Unable to bind app widget:" + provider + " to id:" + appWidgetId);
            mAppWidgetHost.deleteAppWidgetId(appWidgetId);
            return null;
        }
        return Pair.create(info, appWidgetId);
    }
}
