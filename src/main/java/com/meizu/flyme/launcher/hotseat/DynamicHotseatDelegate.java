/*
 * Forwards hotseat requests to the launcher's hotseat only when it is a FlymeDynamicHotseat; with
 * any other hotseat every public call does nothing. resetHotseat hands the hotseat a callback that
 * receives a collection of items. The callback writes each item's position to the database as a
 * hotseat item and collects app entries. It then passes that list to a HotseatNotifier.
 * resetHotseatIfNeeded runs the same reset, but only when the hotseat reports an invalid grid
 * size.
 */
package com.meizu.flyme.launcher.hotseat;

import static com.android.launcher3.LauncherSettings.Favorites.CONTAINER_HOTSEAT;
import static com.android.launcher3.LauncherSettings.Favorites.ITEM_TYPE_APPLICATION;

import android.content.Context;

import androidx.core.util.Consumer;

import com.android.launcher3.Hotseat;
import com.android.launcher3.Launcher;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.views.ActivityContext;
import com.meizu.flyme.launcher.utils.HotseatNotifier;

import java.util.ArrayList;

public class DynamicHotseatDelegate {
    private final Launcher mLauncher;
    private HotseatNotifier mNotifier;

    public DynamicHotseatDelegate(Context context) {
        // The cast assumes the context resolves to a Launcher activity.
        mLauncher = (Launcher) ActivityContext.lookupContext(context);
    }

    private void runOnDynamicHotseat(Consumer<FlymeDynamicHotseat> task) {
        FlymeDynamicHotseat dynamicHotseat = getDynamicHotseat();
        // A null task or a non-dynamic hotseat makes the call a silent no-op.
        if (dynamicHotseat != null && task != null) {
            task.accept(dynamicHotseat);
        }
    }

    private FlymeDynamicHotseat getDynamicHotseat() {
        // The hotseat is looked up on every call rather than cached, so a replaced hotseat is
        // picked up.
        Hotseat hotseat = mLauncher.getHotseat();
        return hotseat instanceof FlymeDynamicHotseat ? (FlymeDynamicHotseat) hotseat : null;
    }

    public void addHotseatIcon() {
        runOnDynamicHotseat(FlymeDynamicHotseat::addHotseatIcon);
    }

    public void resetHotseat() {
        runOnDynamicHotseat(dynamicHotseat -> dynamicHotseat.resetHotseat(
                items -> {
                    ArrayList<String> pkgNameList = new ArrayList<>();
                    for (ItemInfo itemInfo : items) {
                        // Every item is written back, including ones that are then left out of the
                        // package list.
                        mLauncher.getModelWriter().modifyItemInDatabaseMz(itemInfo,
                                CONTAINER_HOTSEAT, itemInfo.screenId, itemInfo.cellX,
                                itemInfo.cellY, itemInfo.spanX, itemInfo.spanY);
                        if (itemInfo instanceof WorkspaceItemInfo) {
                            WorkspaceItemInfo workspaceItemInfo = (WorkspaceItemInfo) itemInfo;
                            // Only application shortcuts with a target component are reported.
                            if (workspaceItemInfo.getTargetComponent() != null &&
                                    workspaceItemInfo.itemType == ITEM_TYPE_APPLICATION) {
                                // Each entry is the package name and cloneId joined by a colon,
                                // for example a package "a.b" with cloneId 0 gives "a.b:0".
                                pkgNameList.add(itemInfo.getTargetComponent().getPackageName() + ":"
                                        + workspaceItemInfo.cloneId);
                            }
                        }
                    }
                    // The notifier is created on the first reset and reused afterwards, bound to
                    // the hotseat present at that time.
                    if (mNotifier == null) {
                        mNotifier = new HotseatNotifier(mLauncher.getHotseat());
                    }
                    mNotifier.notifyHotseatChanged(pkgNameList);
                }
        ));
    }

    public void resetHotseatIfNeeded() {
        runOnDynamicHotseat(dynamicHotseat -> {
            if (!dynamicHotseat.isGridSizeValid()) {
                // resetHotseat fetches the hotseat again through runOnDynamicHotseat.
                resetHotseat();
            }
        });
    }
}
