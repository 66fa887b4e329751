/*
 * Broadcasts the hotseat's package list whenever it differs from the list last sent, so repeated
 * calls with the same contents send nothing. The last sent list lives in a field that is replaced
 * just before each broadcast, and the intent goes out through the hotseat's context.
 */
package com.meizu.flyme.launcher.utils;

import android.content.Intent;
import android.util.Log;

import com.android.launcher3.Hotseat;

import java.util.ArrayList;
import java.util.List;

public class HotseatNotifier {
    private static final String TAG = "HotseatNotifier";

    private static final String HOTSEAT_INFOS_KEY = "hotseatlist";
    private static final String SEND_HOTSEAT_INFOS_ACTION =
            "com.meizu.flyme.launcher.action.HOTSEAT_CHANGE";

    private final Hotseat mHotseat;
    private final ArrayList<String> mOldPackages = new ArrayList<>();

    public HotseatNotifier(Hotseat hotseat) {
        mHotseat = hotseat;
    }

    public void notifyHotseatChanged(List<String> newPackages) {
        if (isListChanged(newPackages)) {
            mOldPackages.clear();
            mOldPackages.addAll(newPackages);

            Intent intent = new Intent();
            intent.setAction(SEND_HOTSEAT_INFOS_ACTION);
            intent.putExtra(HOTSEAT_INFOS_KEY, mOldPackages);
            mHotseat.getContext().sendBroadcast(intent);
            Log.i(TAG, "notifyHotseatChange sendBroadcast=" + mOldPackages);
        }
    }

    private boolean isListChanged(List<String> newPkgList) {
        Log.i(TAG, "notifyHotseatChange newPkgList=" + newPkgList);
        Log.i(TAG, "notifyHotseatChange oldPkgList=" + mOldPackages);

        // Order is ignored: [a, b] after [b, a] has the same size and every entry present, so
        // nothing is sent; a first call with an empty list also sends nothing, because the stored
        // list starts empty.
        if (newPkgList.size() != mOldPackages.size()) {
            return true;
        }

        for (String pkg : newPkgList) {
            if (!mOldPackages.contains(pkg)) {
                return true;
            }
        }
        return false;
    }
}
