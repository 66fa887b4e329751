/*
 * Hosts one of the update dialogs inside an otherwise empty activity, so the dialog can be shown
 * from any context. start packs the update info and a dialog type into an intent. onCreate reads
 * them back, builds the matching dialog and finishes the activity when the dialog reports it is
 * done. It finishes at once if the info or type is missing.
 */
package com.meizu.update.display;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.meizu.update.UpdateInfo;

public class UpdateDialogActivityWrapper extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UpdateInfo updateInfo = getIntent().getParcelableExtra("extra_update_info");
        if (updateInfo == null) {
            finish();
            return;
        }
        int dialogType = getIntent().getIntExtra("dialog_type", -1);
        BaseUpdateDialog dialog;
        // Types 1 and 2 both show the notice dialog and differ only in its boolean flag, 3 shows
        // progress with a null second argument and 4 shows verification. Any other value,
        // including the -1 default for a missing extra, leaves dialog null.
        switch (dialogType) {
            case 1:
                dialog = new UpdateNoticeDialog(UpdateDialogActivityWrapper.this,
                        updateInfo, true);
                break;
            case 2:
                dialog = new UpdateNoticeDialog(UpdateDialogActivityWrapper.this,
                        updateInfo, false);
                break;
            case 3:
                dialog = new UpdateProgressDialog(UpdateDialogActivityWrapper.this,
                        null, updateInfo, false);
                break;
            case 4:
                dialog = new UpdateVerifyDialog(UpdateDialogActivityWrapper.this,
                            updateInfo);
                break;
            default:
                dialog = null;
                break;
        }
        if (dialog != null) {
            // Ties the activity's life to the dialog, so closing the dialog also removes this
            // host.
            dialog.setOnFinishListener(new BaseUpdateDialog.OnFinishListener() {
                @Override
                public void onFinish() {
                    finish();
                }
            });
            dialog.show();
        } else {
            finish();
        }
    }

    public static void start(Context context, UpdateInfo info, int type) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, UpdateDialogActivityWrapper.class));
        // NEW_TASK lets a non-activity context start this. CLEAR_TOP with SINGLE_TOP reuses an
        // existing instance at the top instead of stacking another.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("extra_update_info", info);
        intent.putExtra("dialog_type", type);
        context.startActivity(intent);
    }

    @Override
    public void finish() {
        super.finish();
        // Zero animation resources turn off the exit transition, so only the dialog appears to
        // close.
        overridePendingTransition(0, 0);
    }
}
