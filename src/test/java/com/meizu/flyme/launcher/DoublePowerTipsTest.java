/*
 * Robolectric tests for the double-power tips activity and for BlurUtils. The activity is drawn to
 * a bitmap to check its dim background, and it closes both on its button and on pause. The blur is
 * checked on a sharp black-to-white edge, both near the edge and far from it, and with null input.
 */
package com.meizu.flyme.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.meizu.flyme.blur.BlurUtils;
import com.meizu.flyme.launcher.power.FirstDoublePowerTipsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DoublePowerTipsTest {
    @Test
    public void theTipsOpenOverTheDimAndTheButtonCloses() {
        ActivityController<FirstDoublePowerTipsActivity> controller =
                Robolectric.buildActivity(FirstDoublePowerTipsActivity.class).setup();
        FirstDoublePowerTipsActivity activity = controller.get();
        View window = activity.getWindow().getDecorView();
        // The decor view is drawn into a bitmap of its own size. Pixel (1,1) must be exactly black
        // at alpha 0xcc.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        assertEquals(0xcc000000, picture.getPixel(1, 1));

        activity.findViewById(R.id.dismiss_btn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingTheTipsClosesThem() {
        ActivityController<FirstDoublePowerTipsActivity> controller =
                Robolectric.buildActivity(FirstDoublePowerTipsActivity.class).setup();
        controller.pause();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void blurSoftensASharpEdgeAndRefusesNoBitmap() throws Exception {
        Bitmap sharp = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        sharp.eraseColor(Color.BLACK);
        Canvas canvas = new Canvas(sharp);
        // The clip limits the white fill to columns 20 to 39, so the edge lies between columns 19
        // and 20.
        canvas.clipRect(20, 0, 40, 40);
        canvas.drawColor(Color.WHITE);

        Bitmap blurred = BlurUtils.blur(sharp, 6);
        int left = Color.red(blurred.getPixel(19, 20));
        int right = Color.red(blurred.getPixel(20, 20));
        // With radius 6, column 19 brightens above 40 and column 20 darkens below 215, while still
        // staying darker than its right neighbour.
        assertTrue(left + " " + right, left > 40 && right < 215 && left < right);
        // far from the edge the colours stay, and the source is left alone
        assertEquals(0, Color.red(blurred.getPixel(2, 20)));
        assertEquals(255, Color.red(blurred.getPixel(37, 20)));
        // Column 19 of the source is still black, so the result is a separate bitmap.
        assertEquals(Color.BLACK, sharp.getPixel(19, 20));

        try {
            // A null bitmap throws BlurException; reaching the next line fails the test.
            BlurUtils.blur(null, 6);
            throw new AssertionError("no exception");
        } catch (BlurUtils.BlurException expected) {
            // nothing to blur
        }
    }
}
