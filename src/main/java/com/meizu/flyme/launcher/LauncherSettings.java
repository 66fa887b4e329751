/*
 * Builds the content URIs for the launcher's provider from one authority: a favorites table, which
 * can also be addressed per row, and an activity_msg table.
 */
package com.meizu.flyme.launcher;

import android.net.Uri;

/**
 * The content contract of LauncherProvider.
 */
public class LauncherSettings {
    public static final String AUTHORITY = "com.meizu.flyme.launcher.settings";

    public static final class Favorites {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/favorites");

        /**
         * content://com.meizu.flyme.launcher.settings/favorites/&lt;id&gt;?notify=&lt;notify&gt;
         */
        public static Uri getContentUri(long id, boolean notify) {
            // The id becomes a path segment and notify a query parameter, so id 5 with notify
            // false ends in favorites/5?notify=false.
            return CONTENT_URI.buildUpon().appendPath(Long.toString(id))
                    .appendQueryParameter("notify", Boolean.toString(notify)).build();
        }
    }

    public static final class ActivityMessages {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/activity_msg");
    }
}
