/*
 * Shows a drop target while a launcher item is dragged, collects file URIs for the APKs behind
 * that item, and broadcasts them with an NFC share action when the item is released on it.
 * onDragStart fills shareUris and calls showDropTarget or hideDropTarget, which set isShowing;
 * isDropEnabled and acceptDrop read that flag. On drop, the dragged item is first put back on its
 * workspace screen, then sendShareIntent picks the single or multiple action by list size.
 * onDragEnd hides the target and, outside spring-loaded mode, sets the status bar visible again.
 */
package com.meizu.flyme.launcher;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;

import com.meizu.flyme.reflect.FlymeReflectUtils;

import java.io.File;
import java.util.ArrayList;

public class MzNfcShareDropTarget extends FrameLayout
        implements DropTarget, DragController.DragListener {

    private Context appContext;
    private static String logTag = "FlymeLauncher.NFCShare";
    private static String systemPackage = "system";
    /**
     * Static, so every instance shares the Launcher passed to the last setLauncher call; it must
     * be set before any drag callback, since onDrop, onDragEnd, getHitRectRelativeToDragLayer and
     * showDropTarget dereference it.
     */
    private static Launcher mLauncher;
    /**
     * True only between showDropTarget and the next hideDropTarget, or until onDragStart clears it
     * because no URI resolved; it gates both isDropEnabled and acceptDrop.
     */
    private boolean isShowing = false;
    /**
     * Cleared and refilled in onDragStart only when NFC is enabled and sharing is not disabled by
     * FeatureFlags.
     */
    private ArrayList<Uri> shareUris = new ArrayList<Uri>();
    private int highlightColor = 0xFF32A5E7;
    private int normalColor = 0xFF54AE56;

    public MzNfcShareDropTarget(Context context) {
        super(context);
        appContext = context.getApplicationContext();
    }

    public MzNfcShareDropTarget(Context context, AttributeSet attrs) {
        super(context, attrs);
        appContext = context.getApplicationContext();
    }

    public MzNfcShareDropTarget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        appContext = context.getApplicationContext();
    }

    public void setLauncher(Launcher launcher) {
        mLauncher = launcher;
    }

    @Override
    public boolean isDropEnabled() {
        return isShowing;
    }

    @Override
    public void onDrop(DragObject dragObject) {
        Log.d(logTag, "nfc share onDrop");
        // The screen index comes from the cellIndex of the view the workspace recorded as being
        // dragged, not from dragObject.
        int screen = mLauncher.getWorkspace().getScreenIndex(
                ((ItemInfo) mLauncher.getWorkspace().getDragInfo().dragView.getTag()).cellIndex);
        // The item is restored to that screen before sharing, so dropping here leaves it where it
        // was.
        mLauncher.getWorkspace().restoreDraggedItem(dragObject, screen, null);
        sendShareIntent();
    }

    @Override
    public void onDragEnter(DragObject dragObject) {
        Log.d(logTag, "nfc share onDragEnter");
        setBackgroundColor(highlightColor);
    }

    @Override
    public void onDragOver(DragObject dragObject) {
    }

    @Override
    public void onDragExit(DragObject dragObject) {
        Log.d(logTag, "nfc share onDragExit");
        // Leaving resets the background to the same normal drawable showDropTarget sets, replacing
        // the highlight color applied in onDragEnter.
        Drawable background = getResources().getDrawable(R.drawable.delete_bg_normal);
        background.setColorFilter(null);
        setBackground(background);
    }

    @Override
    public void onDragMove(DragObject dragObject, int x, int y, PointF initOffset) {
    }

    @Override
    public boolean acceptDrop(DragObject dragObject) {
        Log.d(logTag, "nfc share acceptDrop");
        if (isShowing) {
            // For Folder or Hotseat drag info, the broadcast goes out here and false is returned,
            // so the drop is refused but the share still happens.
            if (dragObject.dragInfo instanceof Folder || dragObject.dragInfo instanceof Hotseat) {
                sendShareIntent();
                return false;
            }
        }
        return isShowing;
    }

    @Override
    public void getHitRectRelativeToDragLayer(Rect outRect) {
        mLauncher.getDragLayer().getDescendantRectRelativeToSelf(this, outRect);
    }

    @Override
    public void onDragStart(DragSource source, Object info, int dragAction) {
        // Nothing is collected unless NFC is enabled and FeatureFlags.nfcShareDisabled is false.
        if (FlymeReflectUtils.nfcEnable(appContext)
                && !FeatureFlags.nfcShareDisabled) {
            Log.d(logTag, "nfc share onDragStart");

            shareUris.clear();

            // Only shortcut infos with itemType 0 take the single-shortcut path; others fall
            // through to the ShortcutItem and WidgetItem checks.
            if (info instanceof LauncherShortcutInfo && ((LauncherShortcutInfo) info).itemType == 0) {
                addShortcutUri(info);
            } else if (info instanceof ShortcutItem) {
                addFolderUris(info);
            } else if (info instanceof WidgetItem) {
                addAppUri(info);
            }
            // A helper may have called showDropTarget even though no APK path resolved to a
            // readable file; clearing isShowing here makes the target refuse drops in that case.
            if (shareUris.size() == 0) {
                Log.d(logTag, "nfc share uri list size is 0, return");
                isShowing = false;
                return;
            }
        }
    }

    @Override
    public void onDragEnd() {
        hideDropTarget();
        if (!FeatureFlags.nfcShareDisabled) {
            // The status bar is made visible again only outside spring-loaded mode.
            final boolean isInSpringLoad = mLauncher.getWorkspace().isInSpringLoadedMode();
            if (!isInSpringLoad) {
                mLauncher.getDragLayer().setSystemUiVisibility(View.STATUS_BAR_VISIBLE);
            }
        }
    }

    private void addShortcutUri(Object info) {
        final String packageName = ((LauncherShortcutInfo) info).intent
                .getComponent().getPackageName();
        // An app type of "system" hides the target; a null type counts as not system, so the
        // target is shown.
        String headline = FeatureFlags.getAppType(packageName);
        if (headline != null && headline.equals(systemPackage)) {
            hideDropTarget();
        } else {
            showDropTarget();
            Uri uri = resolvePackageUri(packageName);
            if (uri != null) {
                shareUris.add(uri);
            }
        }
    }

    /**
     * Hides the target only when every entry is a system app; an empty contents list also hides
     * it, since the count of zero equals the size of zero.
     */
    private void addFolderUris(Object info) {
        ShortcutItem shortcut = (ShortcutItem) info;
        ArrayList<LauncherShortcutInfo> contents = shortcut.contents;

        int sysCount = 0;
        // Only entries with itemType 0 can add to sysCount, so any other entry keeps the target
        // shown.
        for (int j = 0; j < shortcut.contents.size(); j++) {
            LauncherShortcutInfo item = contents.get(j);
            if (item.itemType == 0) {
                String headline = FeatureFlags.getAppType(
                        item.intent.getComponent().getPackageName());
                if (headline != null && headline.equals(systemPackage)) {
                    sysCount += 1;
                }
            }
        }

        if (sysCount != contents.size()) {
            showDropTarget();
            for (int j = 0; j < shortcut.contents.size(); j++) {
                LauncherShortcutInfo item = contents.get(j);
                if (item.itemType == 0) {
                    final String packageName = item.intent.getComponent().getPackageName();
                    String headline = FeatureFlags.getAppType(packageName);
                    // Unlike the counting pass, a null app type is skipped here; with one
                    // null-typed entry and one system entry, sysCount is 1 of 2, so the target
                    // shows but no URI is added, and onDragStart then clears isShowing.
                    if (headline != null && !headline.equals(systemPackage)) {
                        Uri uri = resolvePackageUri(packageName);
                        if (uri != null) {
                            shareUris.add(uri);
                        }
                    }
                }
            }
        } else {
            hideDropTarget();
        }
    }

    private void addAppUri(Object info) {
        // Uses the item's componentName package; the same system-type rule as addShortcutUri
        // applies.
        final String packageName = ((WidgetItem) info).componentName.getPackageName();
        String headline = FeatureFlags.getAppType(packageName);
        if (headline != null && headline.equals(systemPackage)) {
            hideDropTarget();
        } else {
            showDropTarget();
            Uri uri = resolvePackageUri(packageName);
            if (uri != null) {
                shareUris.add(uri);
            }
        }
    }

    private void showDropTarget() {
        setVisibility(View.VISIBLE);
        isShowing = true;
        // Hides the system UI through the drag layer while the target is up; onDragEnd restores
        // the status bar.
        mLauncher.getDragLayer().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        setBackground(getResources().getDrawable(R.drawable.delete_bg_normal));
    }

    private void hideDropTarget() {
        isShowing = false;
        setVisibility(View.GONE);
    }

    /**
     * Returns a file URI for the package's APK path from FeatureFlags.getApkPath only when that
     * file exists and is readable; otherwise null, which callers skip.
     */
    private Uri resolvePackageUri(String packageName) {
        Uri uri = null;
        if (packageName != null) {
            String filePath = FeatureFlags.getApkPath(appContext, packageName);
            if (filePath != null) {
                File file = new File(filePath);
                if (file.exists() && file.canRead()) {
                    uri = Uri.fromFile(file);
                }
            }
        }
        return uri;
    }

    private void sendShareIntent() {
        // Nothing is sent when the list is empty or when either share action string on
        // LauncherApplication is empty.
        if (shareUris == null || shareUris.size() == 0 ||
                LauncherApplication.nfcShareAction.equals("") ||
                LauncherApplication.nfcShareMultipleAction.equals("")) {
            Log.d(logTag, "share uri list maybe size is 0");
            return;
        }
        Intent intent = new Intent();
        // The MIME type is taken from the first URI alone, even when several are shared.
        String mime = getMimeType(appContext, shareUris.get(0));
        Log.d(logTag, "nfc share miniType: " + mime);
        intent.setType(mime);

        // One URI uses the single action with a Uri extra; two or more use the multiple action
        // with the whole list as the extra.
        if (shareUris.size() == 1) {
            intent.setAction(LauncherApplication.nfcShareAction);
            intent.putExtra(Intent.EXTRA_STREAM, shareUris.get(0));
        } else if (shareUris.size() > 1) {
            intent.setAction(LauncherApplication.nfcShareMultipleAction);
            intent.putExtra(Intent.EXTRA_STREAM, shareUris);
        }
        appContext.sendBroadcast(intent);
    }

    /**
     * Content URIs are typed by the ContentResolver, file URIs by their lowercased extension
     * through MimeTypeMap; a missing scheme or any other scheme yields null.
     */
    private String getMimeType(Context context, Uri uri) {
        String mime = null;

        if (uri.getScheme() == null) {
             return mime;
        }

        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            ContentResolver cr = context.getContentResolver();
            mime = cr.getType(uri);
        } else if (uri.getScheme().equals(ContentResolver.SCHEME_FILE)) {
            String suffix = MimeTypeMap.getFileExtensionFromUrl(uri.getPath());
            if (suffix != null) {
                suffix = suffix.toLowerCase();
            } else {
                return mime;
            }
            MimeTypeMap mimeMap = MimeTypeMap.getSingleton();
            mime = mimeMap.getMimeTypeFromExtension(suffix);
        }
        return mime;
    }
}
