package com.meizu.flyme.launcher.apprecord.storage;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * The apps recorder's table in launcher.db: how often and when each app was launched.
 */
public class AppsRecorderDb {
    private static final String CREATE_APPS_RECORD = "CREATE TABLE IF NOT EXISTS apps_record ("
            + "_id INTEGER PRIMARY KEY,packageName TEXT NOT NULL,className TEXT,"
            + "launchCount INTEGER NOT NULL DEFAULT 0,lastLaunched INTEGER NOT NULL DEFAULT 0);";

    public static void createTables(SQLiteDatabase db) {
        db.execSQL(CREATE_APPS_RECORD);
    }

    /**
     * The table has had one form since it was added, so an upgrade only makes sure it exists.
     * False when that fails.
     */
    public static boolean upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            createTables(db);
            return true;
        } catch (SQLException e) {
            Log.e("AppsRecorderDb", "upgrade " + oldVersion + " -> " + newVersion + " failed", e);
            return false;
        }
    }
}
