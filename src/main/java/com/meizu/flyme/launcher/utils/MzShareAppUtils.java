/*
 * Shares an installed app's APK through the system chooser. The item's target component gives the
 * package, the package manager gives the APK path, and a FileProvider turns that path into a
 * content URI sent as the stream of an ACTION_SEND intent. A missing component, a failed lookup or
 * a failed start returns false instead of throwing.
 */
package com.meizu.flyme.launcher.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.android.launcher3.model.data.ItemInfo;

import java.io.File;

public class MzShareAppUtils {

    private static final String APP_MIME_TYPE = "application/octet-stream";
    /**
     * Joined to the fixed authority in getShareableUri; getUriForFile throws unless a FileProvider
     * is registered under that authority with paths that cover the APK location.
     */
    private static final String FILE_PROVIDER_SUFFIX = ".overview.fileprovider";

    /**
     * 以apk形式分享应用
     */
    public static boolean shareAppAsApk(Context context, ItemInfo itemInfo) {
        final ComponentName componentName = itemInfo.getTargetComponent();
        if (componentName == null) {
            return false;
        }

        final String packageName = componentName.getPackageName();
        final PackageManager pm = context.getPackageManager();
        String sourceDir;

        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            sourceDir = packageInfo.applicationInfo.sourceDir;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // This runs outside both try blocks, so an exception from the provider reaches the caller
        // rather than turning into false.
        Uri shareableUri = getShareableUri(context, sourceDir);

        shareIntent.putExtra(Intent.EXTRA_STREAM, shareableUri);
        shareIntent.putExtra(Intent.EXTRA_PACKAGE_NAME, packageName);

        shareIntent.setType(APP_MIME_TYPE);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Intent chooserIntent = Intent.createChooser(shareIntent, null);
        // The chooser is what starts here, so it needs NEW_TASK too.
        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(chooserIntent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static Uri getShareableUri(Context context, String fileUri) {
        String auth = "com.meizu.flyme.launcher" + FILE_PROVIDER_SUFFIX;
        File file = new File(fileUri);
        return FileProvider.getUriForFile(context, auth, file);
    }

}
