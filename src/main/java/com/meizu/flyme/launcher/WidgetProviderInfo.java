package com.meizu.flyme.launcher;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.graphics.drawable.Drawable;
import android.os.Parcel;

/**
 * An installed widget provider as the launcher lists it: a copy of its AppWidgetProviderInfo,
 * with the label and preview the launcher shows, when it has them.
 */
public class WidgetProviderInfo extends AppWidgetProviderInfo {
    public final ComponentName componentName;
    public final CharSequence title;
    public final Drawable preview;

    public WidgetProviderInfo(AppWidgetProviderInfo info, CharSequence title, Drawable preview) {
        super(copy(info));
        this.componentName = provider;
        this.title = title;
        this.preview = preview;
    }

    private static Parcel copy(AppWidgetProviderInfo info) {
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return parcel;
    }
}
