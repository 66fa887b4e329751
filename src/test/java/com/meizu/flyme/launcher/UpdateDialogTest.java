/*
 * Drives UpdateDialogActivityWrapper under Robolectric: start() asks it to launch itself, takes
 * back the intent that launch recorded, and builds the activity from that intent. The tests expect
 * each of types 1 to 4 to show an alert with its title plus the version, size and notes, finishing
 * once dismissed, and expect a null info or an unknown type to finish without any dialog.
 */
package com.meizu.flyme.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.meizu.update.UpdateInfo;
import com.meizu.update.display.UpdateDialogActivityWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateDialogTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private UpdateDialogActivityWrapper start(UpdateInfo info, int type) {
        UpdateDialogActivityWrapper.start(context, info, type);
        // Under Robolectric the start only records the intent, so it is taken back here and the
        // activity is built from it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(UpdateDialogActivityWrapper.class, intent).setup().get();
    }

    @Test
    public void eachTypeShowsItsDialogWithTheDetailsAndClosingFinishes() {
        // Indexed by type minus one; types 1 and 2 share a title, so only the neutral-button check
        // below tells them apart.
        String[] titles = {"Update available", "Update available", "Downloading update", "Checking update"};
        for (int type = 1; type <= 4; type++) {
            UpdateDialogActivityWrapper activity = start(new UpdateInfo("2.0", "Faster folders", "12 MB"), type);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(titles[type - 1], shadowOf(dialog).getTitle().toString());
            String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
            assertTrue(message, message.contains("2.0") && message.contains("12 MB") && message.contains("Faster folders"));
            // only a pushed notice can skip the version
            assertEquals(type == 2, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility() == android.view.View.VISIBLE);
            assertFalse(activity.isFinishing());
            dialog.dismiss();
            // Idling lets anything the dismissal posted run before checking that the activity
            // finished.
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void noInfoOrAnUnknownTypeFinishesAtOnce() {
        assertTrue(start(null, 1).isFinishing());
        assertTrue(start(new UpdateInfo("2.0", "", "1 MB"), 9).isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
