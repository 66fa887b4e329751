/*
 * Builds the alert shown while an update downloads, on top of the shared update-dialog base. The
 * title is the given text, or the downloading string resource when that text is null. The message
 * comes from the base class's details(). A hide button always appears, and a cancel button is
 * added only when the dialog was made cancelable. Neither button has a listener of its own.
 */
package com.meizu.update.display;

import android.app.Activity;
import android.app.AlertDialog;

import com.meizu.flyme.launcher.R;
import com.meizu.update.UpdateInfo;

/**
 * Shows that the update is being downloaded, with the text the update service gives (its
 * default when null).
 */
public class UpdateProgressDialog extends BaseUpdateDialog {
    private final CharSequence progressText;
    private final boolean cancelable;

    public UpdateProgressDialog(Activity activity, CharSequence progressText, UpdateInfo updateInfo,
            boolean cancelable) {
        super(activity, updateInfo);
        this.progressText = progressText;
        this.cancelable = cancelable;
    }

    @Override
    protected AlertDialog.Builder build(AlertDialog.Builder builder) {
        // The fallback resource is looked up only when progressText is null; an empty text is kept
        // as it is.
        builder.setTitle(progressText != null ? progressText : activity.getString(R.string.update_downloading))
                .setMessage(details()).setPositiveButton(R.string.update_hide, null);
        // cancelable is fixed in the constructor, so each instance offers cancel either every time
        // or never.
        if (cancelable) {
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        return builder;
    }
}
