package com.meizu.update.display;

import android.app.Activity;
import android.app.AlertDialog;

import com.meizu.flyme.launcher.R;
import com.meizu.update.UpdateInfo;

/**
 * Tells of a new version. Asked for by the user, it offers to update now or later; pushed by the
 * update service, it can also skip this version.
 */
public class UpdateNoticeDialog extends BaseUpdateDialog {
    private final boolean requestedByUser;

    public UpdateNoticeDialog(Activity activity, UpdateInfo updateInfo, boolean requestedByUser) {
        super(activity, updateInfo);
        this.requestedByUser = requestedByUser;
    }

    @Override
    protected AlertDialog.Builder build(AlertDialog.Builder builder) {
        builder.setTitle(R.string.update_notice_title).setMessage(details())
                .setPositiveButton(R.string.update_now, null)
                .setNegativeButton(R.string.update_later, null);
        if (!requestedByUser) {
            builder.setNeutralButton(R.string.update_skip, null);
        }
        return builder;
    }
}
