/*
 * Maps provider call names and asset-file requests onto operations of a FlymeModelDbController. If
 * the wrapped controller is any other type, call returns null and openAssetFile does nothing. Only
 * two call names return the controller's Bundle. Every other name, including unknown ones, returns
 * null after its side effect, if it has one.
 */
package com.meizu.flyme.launcher.provider;

import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;

import com.android.launcher3.model.ModelDbController;
import com.meizu.flyme.launcher.backup.FlymeBackupRestoreHandler;
import com.meizu.flyme.launcher.model.FlymeModelDbController;

public class FlymeLauncherProviderExt {
    protected final ModelDbController mDbController;

    public FlymeLauncherProviderExt(ModelDbController dbController) {
        mDbController = dbController;
    }

    public Bundle call(String method, String arg, Bundle extras) {
        if (!(mDbController instanceof FlymeModelDbController)) return null;
        final FlymeModelDbController dbController = (FlymeModelDbController) mDbController;
        // method must be non-null, because a switch on a null String throws NullPointerException.
        switch (method) {
            case "flyme_update_open_helper_privacy":
                return dbController.updateCurrentDbHelperWithPrivacyTable(arg);
            case "migrate_old_database":
                return dbController.migrateOldDatabase();
            case "create_backup_for_preview":
                dbController.backupForPreview(arg);
                break;
            case "drop_backup_preview_table":
                dbController.createBackupPreviewTable(arg);
                break;
            case "mark_load_default_favorites":
                dbController.markDbLoadFavorites();
                break;
            case "flyme_update_open_helper_only":
                dbController.updateOpenHelperOnly(arg);
                break;
            case "flyme_check_item_id":
                // Without extras, the id check is skipped.
                if (extras == null) break;
                // A missing "value" key yields -1, so absent and negative ids are both ignored.
                final int id = extras.getInt("value", -1);
                if (id >= 0) dbController.checkId(id);
                break;
        }
        return null;
    }

    public void openAssetFile(Uri uri, String mode, CancellationSignal signal) {
        if (!(mDbController instanceof FlymeModelDbController)) return;
        final FlymeModelDbController dbController = (FlymeModelDbController) mDbController;
        // Only the uri and the controller's context reach the backup handler.
        FlymeBackupRestoreHandler.handleBackupRestore(dbController.getContext(), uri);
    }

}
