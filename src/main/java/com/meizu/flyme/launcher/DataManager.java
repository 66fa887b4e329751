package com.meizu.flyme.launcher;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;

/**
 * What the launcher keeps by date: the day its date-showing items were last drawn for. When the
 * day changes, the favorites' observers are told, so those items are drawn for the new day.
 */
public class DataManager {
    private static final String KEY_DATE = "data_date";

    public void refreshOnDateChange(Context context) {
        String today = DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()).toString();
        SharedPreferences prefs = context.getSharedPreferences(
                LauncherContext.getSharedPreferencesKey(), Context.MODE_PRIVATE);
        if (!today.equals(prefs.getString(KEY_DATE, null))) {
            prefs.edit().putString(KEY_DATE, today).apply();
            LauncherModel.notifyItemsChanged(context, LauncherSettings.Favorites.CONTENT_URI);
        }
    }
}
