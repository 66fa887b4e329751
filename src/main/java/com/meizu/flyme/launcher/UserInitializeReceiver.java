/*
 * Registers a broadcast receiver whose onReceive does nothing with the received intent.
 */
package com.meizu.flyme.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UserInitializeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
