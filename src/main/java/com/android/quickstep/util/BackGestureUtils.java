package com.android.quickstep.util;

import android.content.Context;
import android.content.res.Resources;
import android.provider.DeviceConfig;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class BackGestureUtils {

    /**
     * @param x 坐标
     * @param context 上下文
     * @return true表示在有效侧滑触发范围内,false表示不在有效范围内.
     */
    public static boolean isWithinRange(float x, Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;

        // Left band is exclusive and right band inclusive. With width 1080 and right sensitivity
        // 45, x of 1035 or more counts.
        return x < getLeftSensitivity(context) || x >= screenWidth - getRightSensitivity(context);
    }


    /**
     * @param context 上下文
     * @return left 侧滑弹回灵敏度
     */
    public static int getLeftSensitivity(Context context) {
        float sensitivityScale = Settings.Secure.getFloatForUser(
                context.getContentResolver(), "back_gesture_inset_scale_left", 1.0F, -2);

        // Scaled inset truncated toward zero, e.g. 30px inset at scale 1.5 gives 45.
        return (int) (getUnscaledInset(context.getResources()) * sensitivityScale);
    }

    /**
     * @param context 上下文
     * @return right 侧滑弹回灵敏度
     */
    public static int getRightSensitivity(Context context) {
        float scale = Settings.Secure.getFloatForUser(
                context.getContentResolver(), "back_gesture_inset_scale_right", 1.0F, -2);
        return (int) (getUnscaledInset(context.getResources()) * scale);
    }

    /**
     * Pixel inset derived from the resource dimension, possibly replaced by a DeviceConfig width.
     * Dividing by density gives dp and applyDimension in dip turns it back into pixels.
     */
    private static float getUnscaledInset(Resources userRes) {
        DisplayMetrics dm = userRes.getDisplayMetrics();
        float defaultInset = userRes.getDimension(17105069) / dm.density;
        // The DeviceConfig value is read only when the resource default is positive; a zero or
        // negative default is used unchanged.
        float backGestureInset = defaultInset > 0.0F ? DeviceConfig.getFloat(
                "systemui", "back_gesture_edge_width", defaultInset) : defaultInset;
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, backGestureInset, dm);
    }

}
