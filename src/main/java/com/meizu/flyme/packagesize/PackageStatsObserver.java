package com.meizu.flyme.packagesize;

import android.app.usage.StorageStats;

/**
 * Receives the storage sizes of a package.
 */
public interface PackageStatsObserver {
    void onStorageStatsCompleted(StorageStats stats, boolean succeeded);
}
