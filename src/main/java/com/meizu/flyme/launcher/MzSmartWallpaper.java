/*
 * Hosts the wallpaper preview panel: after inflation it binds the preview container, scroll
 * divider and page indicator and starts them invisible. getWallpaperThumb decodes every path in
 * the shared static wallpaperPaths into a cache keyed by list index, then adds one or two gallery
 * tiles after the last index depending on the smart-wallpaper flags. hideWallpaperPreview resets
 * the shown flag and page, while clearWallpapers empties the paths, drops the cache and clears and
 * removes the preview rows. setFlymeLauncherWallpaper applies a file as the system wallpaper using
 * the Launcher from setup as its Context, so setup must run first.
 */
package com.meizu.flyme.launcher;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MzSmartWallpaper extends FrameLayout {
    // slide wallpaper dir
    public static String wallpaperDir = "/system/customizecenter/wallpapers";
    // wallpaper path lists
    public static List<String> wallpaperPaths = new ArrayList<String>();
    public static final List<String> pendingPaths = new ArrayList<String>();
    // wallpaper cache lists
    private HashMap<Integer, Bitmap> thumbCache;
    // view id lists
    static final int[] previewIds = new int[] {
            R.id.preview_wallpaper1,
            R.id.preview_wallpaper2,
            R.id.preview_wallpaper3,
            R.id.preview_wallpaper4,
            R.id.preview_wallpaper5
    };
    // notice id lists
    static final int[] noticeIds = new int[] {
            R.id.wallpaper_notice1,
            R.id.wallpaper_notice2,
            R.id.wallpaper_notice3,
            R.id.wallpaper_notice4,
            R.id.wallpaper_notice5
    };

    // views
    private PreviewWallpaper previewWallpaper;
    private ImageView scrollDivider;
    private ImageView pagedViewIndicator;

    // launcher
    private Launcher launcher;
    /**
     * Reported by isWallpaperShown; hideWallpaperPreview sets it back to false.
     */
    private boolean wallpaperShown = false;
    private long lastSwitchTime = 0;
    private long lastChangeTime = 0;
    /**
     * Reset to the first page whenever the preview is hidden.
     */
    private int currentPage = 0;
    private int maxPreviewCount = 8; // capped by the number of wallpaper paths

    public MzSmartWallpaper(Context context) {
        this(context, null);
    }

    public MzSmartWallpaper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    private void bindViews() {
        previewWallpaper = (PreviewWallpaper) findViewById(R.id.preview_wallpaper);
        scrollDivider = (ImageView) findViewById(R.id.scroll_divider);
        pagedViewIndicator = (ImageView) findViewById(R.id.paged_view_indicator);
        previewWallpaper.setVisibility(View.INVISIBLE);
        scrollDivider.setVisibility(View.INVISIBLE);
        pagedViewIndicator.setVisibility(View.INVISIBLE);
    }

    public void setup(Launcher launcher) {
        this.launcher = launcher;
    }

    public boolean isWallpaperShown() {
        return wallpaperShown;
    }

    private void getWallpaperThumb() {
        if (thumbCache == null) {
            Log.d("Launcher.MzSmartWallpaper", "getWallpaperThumb create new CacheHashMap");
            thumbCache = new HashMap<Integer, Bitmap>();
        } else {
            Log.d("Launcher.MzSmartWallpaper", "getWallpaperThumb CacheHashMap clear");
            thumbCache.clear();
        }
        // Only ever shrinks: starting at 8 with 3 paths gives 3, and a later call with 10 paths
        // keeps 3.
        maxPreviewCount = Math.min(maxPreviewCount, wallpaperPaths.size());
        for (int i = 0; i < wallpaperPaths.size(); i++) {
            // Each file is decoded at full size with no options; a path that fails to decode
            // leaves its index missing from the cache.
            Bitmap bt = BitmapFactory.decodeFile(wallpaperPaths.get(i));
            if (bt != null) {
                thumbCache.put(i, bt);
            }
        }
        // One gallery tile is added when smart wallpaper is on, two otherwise. They take the keys
        // after the last path's index, so a gap left by a failed decode overwrites nothing.
        if (isSmartWallpaperEnabled()) {
            Bitmap bt = BitmapFactory.decodeResource(getResources(), R.drawable.local_gallery);
            thumbCache.put(wallpaperPaths.size(), bt);
        } else {
            Bitmap bt = BitmapFactory.decodeResource(getResources(), R.drawable.local_gallery);
            thumbCache.put(wallpaperPaths.size(), bt);
            bt = BitmapFactory.decodeResource(getResources(), R.drawable.local_gallery);
            thumbCache.put(wallpaperPaths.size() + 1, bt);
        }
    }

    public void hideWallpaperPreview() {
        scrollDivider.setVisibility(View.INVISIBLE);
        pagedViewIndicator.setVisibility(View.INVISIBLE);
        wallpaperShown = false;
        currentPage = 0;
    }

    public void clearWallpapers() {
        wallpaperPaths.clear();
        if (thumbCache != null) {
            thumbCache.clear();
            thumbCache = null;
        }
        // Each preview child is a row of five frames; k restarts at 0 for every row, so row 1
        // walks j from 5 to 9 while k goes 0 to 4 and picks each frame's image by previewIds[k].
        for (int i = 0; i < previewWallpaper.getChildCount(); i++) {
            LinearLayout child = (LinearLayout) previewWallpaper.getChildAt(i);
            int k = 0;
            for (int j = i * 5; j < (i + 1) * 5; j++) {
                if (k > 4) {
                    k = 0;
                }
                FrameLayout frame = (FrameLayout) child.getChildAt(k);
                ImageView image = (ImageView) frame.findViewById(previewIds[k++]);
                image.setImageBitmap(null);
            }
        }
        // Bitmaps are cleared before the rows are removed, since the loop above needs the rows
        // attached to reach them; this removal does not request a new layout.
        previewWallpaper.removeAllViewsInLayout();
    }

    private void setFlymeLauncherWallpaper(String path) {
        // The Launcher is used as the Context here, so this fails if setup was never called.
        WallpaperManager wpManager = WallpaperManager.getInstance(launcher);
        FileInputStream ins = null;
        try {
            ins = new FileInputStream(path);
            try {
                // A failed open or write is only printed; the finally block closes any stream that
                // was opened.
                wpManager.setStream(ins);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private boolean isSmartWallpaperEnabled() {
        // Either the enabled flag or the default flag turns smart wallpaper on, which decides
        // whether one or two gallery tiles are cached.
        return FeatureFlags.smartWallpaperEnabled || FeatureFlags.smartWallpaperDefault;
    }
}
