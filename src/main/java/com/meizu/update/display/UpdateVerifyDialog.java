/*
 * Builds the alert shown while a downloaded update is checked. It sets a fixed title, the base
 * class's details() as the message, and one OK button with no listener.
 */
package com.meizu.update.display;

import android.app.Activity;
import android.app.AlertDialog;

import com.meizu.flyme.launcher.R;
import com.meizu.update.UpdateInfo;

/**
 * Shows that the downloaded update is being checked before it installs.
 */
public class UpdateVerifyDialog extends BaseUpdateDialog {
    public UpdateVerifyDialog(Activity activity, UpdateInfo updateInfo) {
        super(activity, updateInfo);
    }

    @Override
    protected AlertDialog.Builder build(AlertDialog.Builder builder) {
        return builder.setTitle(R.string.update_verifying).setMessage(details())
                .setPositiveButton(android.R.string.ok, null);
    }
}
