/*
 * Resolves HOME through the package manager instead of naming a class, so the screenshot shows
 * whatever activity the manifest makes HOME; the output is a PNG file and one console line, with
 * no assertions.
 */
package com.meizu.flyme.launcher.example;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Does the host's part of starting the launcher: resolves HOME, starts that activity, takes it to
 * resumed and draws its window into target/screenshots/launcher.png.
 * Run: mvn -q test -Dtest=StartLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class StartLauncher {
    @Test
    public void start() throws Exception {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(home, 0).activityInfo;
        // The resolved name is loaded by reflection and must subclass Activity, or asSubclass
        // throws ClassCastException.
        Class<? extends Activity> cls = Class.forName(info.name).asSubclass(Activity.class);
        home.setClassName(info.packageName, info.name);
        Activity activity = Robolectric.buildActivity(cls, home).setup().get();

        View window = activity.getWindow().getDecorView();
        // setup has laid out the decor view, so its size sizes the bitmap; a zero width or height
        // would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(),
                Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/launcher.png");
        // mkdirs' result is ignored, so a failure to create the folder surfaces when the stream
        // opens.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Started " + info.name + " (HOME), resumed: "
                + !activity.isFinishing() + ", window " + window.getWidth() + "x"
                + window.getHeight() + ", screenshot " + out.getAbsolutePath());
    }
}
