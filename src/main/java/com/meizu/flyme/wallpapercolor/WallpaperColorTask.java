package com.meizu.flyme.wallpapercolor;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.meizu.flyme.launcher.LauncherApplication;

import java.io.IOException;

/**
 * Samples the current wallpaper into a grid of cell brightnesses (0 to 255, ROWS x COLUMNS) and
 * hands it to the observer. A task that is no longer active delivers nothing. Without check, a
 * grid sampled earlier in this process is handed on again instead of sampling anew.
 */
abstract class WallpaperColorTask implements Runnable {
    static final int ROWS = 11;
    static final int COLUMNS = 11;
    private static float[][] lastGrid;

    private final Context context;
    private final WallpaperObserver observer;
    private final boolean check;
    volatile boolean active = true;

    WallpaperColorTask(Context context, WallpaperObserver observer, boolean check) {
        this.context = context;
        this.observer = observer;
        this.check = check;
    }

    @Override
    public void run() {
        float[][] grid = !check && lastGrid != null ? lastGrid : sample();
        if (grid != null && active) {
            lastGrid = grid;
            observer.setColorGrid(grid);
            float sum = 0;
            for (float[] row : grid) {
                for (float cell : row) {
                    sum += cell;
                }
            }
            LauncherApplication.isLight = sum / (ROWS * COLUMNS) >= 128;
            WallpaperObserver.colorsReady = true;
        }
        onFinished();
    }

    private float[][] sample() {
        Bitmap wallpaper;
        try (ParcelFileDescriptor fd = WallpaperManager.getInstance(context)
                .getWallpaperFile(WallpaperManager.FLAG_SYSTEM)) {
            wallpaper = fd != null ? BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor()) : null;
        } catch (IOException | RuntimeException e) {
            Log.w("Launcher.WallpaObserver", "no wallpaper to sample", e);
            return null;
        }
        if (wallpaper == null) {
            return null;
        }
        Bitmap cells = Bitmap.createScaledBitmap(wallpaper, COLUMNS, ROWS, true);
        float[][] grid = new float[ROWS][COLUMNS];
        for (int y = 0; y < ROWS && active; y++) {
            for (int x = 0; x < COLUMNS; x++) {
                int color = cells.getPixel(x, y);
                grid[y][x] = 0.299f * Color.red(color) + 0.587f * Color.green(color) + 0.114f * Color.blue(color);
            }
        }
        return grid;
    }

    /** Called on the task's thread when it has ended, whether it delivered a grid or not. */
    abstract void onFinished();
}
