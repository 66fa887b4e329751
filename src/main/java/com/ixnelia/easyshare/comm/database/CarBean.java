package com.ixnelia.easyshare.comm.database;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "card")
public class CarBean {
  /**
   * Inserts reuse this key, so a second car with the same id replaces the row.
   */
  @PrimaryKey(autoGenerate = false) @NonNull
  public String carId;
  public String  carName;
  public int     status;
}
