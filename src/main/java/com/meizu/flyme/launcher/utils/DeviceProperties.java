/*
 * Works out at class load which device model the code runs on and exposes the answers as public
 * constant flags, so callers never repeat the lookup. The model is read from a vendor system
 * property, falling back to Build.MODEL when that property is empty, and each model flag is an
 * exact, case-sensitive string match; the Mars flag is copied straight from BuildExt.
 */
package com.meizu.flyme.launcher.utils;

import android.os.Build;
import android.os.BuildExt;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

import java.util.Objects;

public final class DeviceProperties {

    private static final String MODEL_2381 = "M3810";
    private static final String MODEL_2481 = "M4810";
    public static final boolean isDevice2381;
    public static final boolean isDevice2481;

    public static final boolean isDeviceMars;

    private static final String TAG = "DeviceProperties";

    static {
        isDevice2381 = isDevice2381();
        isDevice2481 = isDevice2481();
        isDeviceMars = BuildExt.IS_MARS;
    }

    private static boolean isDevice2381() {
        String device = getDeviceModel();
        Log.d(TAG, "Current device is " + device);
        return Objects.equals(device, MODEL_2381);
    }

    private static String getDeviceModel() {
        String model = SystemProperties.get("ro.vendor.meizu.product.model");
        if (TextUtils.isEmpty(model)) {
            model = Build.MODEL;
        }
        return model;
    }

    private static boolean isDevice2481() {
        String device = getDeviceModel();
        Log.d(TAG, "Current device is " + device);
        return Objects.equals(device, MODEL_2481);
    }
}
