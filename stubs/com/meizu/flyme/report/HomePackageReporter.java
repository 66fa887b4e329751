package com.meizu.flyme.report;

import android.util.Log;

/**
 * Stand-in for the reporter that hands the home package to the vendor's usage-statistics service
 * (not rebuilt here): the event is written to the log under "HomePackageReporter".
 */
public class HomePackageReporter {
    private static final HomePackageReporter INSTANCE = new HomePackageReporter();

    public static HomePackageReporter getInstance() {
        return INSTANCE;
    }

    public void reportHomePackage(String packageName) {
        Log.i("HomePackageReporter", "home package: " + packageName);
    }
}
