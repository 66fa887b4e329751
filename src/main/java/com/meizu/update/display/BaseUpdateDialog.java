package com.meizu.update.display;

import android.app.Activity;
import android.app.AlertDialog;

import com.meizu.update.UpdateInfo;

/**
 * An update dialog over its host activity; the listener hears when it is closed.
 */
public abstract class BaseUpdateDialog {
    public interface OnFinishListener {
        void onFinish();
    }

    protected final Activity activity;
    protected final UpdateInfo updateInfo;
    private OnFinishListener onFinishListener;
    private AlertDialog dialog;

    protected BaseUpdateDialog(Activity activity, UpdateInfo updateInfo) {
        this.activity = activity;
        this.updateInfo = updateInfo;
    }

    public void setOnFinishListener(OnFinishListener listener) {
        onFinishListener = listener;
    }

    /** The dialog's title, text and buttons. */
    protected abstract AlertDialog.Builder build(AlertDialog.Builder builder);

    public void show() {
        dialog = build(new AlertDialog.Builder(activity)).create();
        dialog.setOnDismissListener(d -> {
            if (onFinishListener != null) {
                onFinishListener.onFinish();
            }
        });
        dialog.show();
    }

    /** The version, its size and what it brings. */
    protected String details() {
        return activity.getString(com.meizu.flyme.launcher.R.string.update_details,
                updateInfo.versionName, updateInfo.size, updateInfo.versionDesc);
    }
}
