/*
 * Lazily builds and caches a single Room database named car_database and exposes its car DAO;
 * clearDataBaseObj drops the cached instance so the next call builds a new one.
 */
package com.ixnelia.easyshare.comm.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public abstract class AppCarDataBase extends RoomDatabase {
  static volatile AppCarDataBase dataBase;

  AppCarDataBase() {}

  public abstract CarDao getCarDao();

  public static AppCarDataBase getCarDataBase(Context context) {
    if (dataBase == null) {
      synchronized (AppCarDataBase.class) {
        // Rechecked under the lock so that racing threads build only one instance.
        if (dataBase == null) {
          dataBase =
              Room.databaseBuilder(context.getApplicationContext(), AppCarDataBase.class, "car_database")
                  .build();
        }
      }
    }

    return dataBase;
  }

  public static void clearDataBaseObj(){
      dataBase = null;
  }
}
