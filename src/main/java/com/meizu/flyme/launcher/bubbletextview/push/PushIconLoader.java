/*
 * Fetches the image for a push badge off the main thread and hands a bitmap to a callback. The
 * push message is read as JSON, the nested "url" value under "launcher" is downloaded, and its
 * bytes are decoded. An empty URL, data that will not decode, or any exception yields a bundled
 * fallback drawable through loadFail instead. Both callbacks run on the background looper thread,
 * not the main thread.
 */
package com.meizu.flyme.launcher.bubbletextview.push;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.android.launcher3.util.IOUtils;
import com.meizu.flyme.launcher.R;
import com.meizu.flyme.launcher.component.Dependency;
import com.meizu.flyme.launcher.push.PushInfo;
import com.meizu.flyme.launcher.utils.JSONTools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loader icon
 *
 */

public class PushIconLoader {
    private static final String TAG = "PushIconLoader";

    /**
     * PushInfo call back
     */
    public interface LoadIconCallBack {
        void loadSuccess(Bitmap bitmap);

        void loadFail(Bitmap bitmap);
    }

    /**
     * Returns at once because the work is posted to the background looper, so callBack must
     * tolerate being called from that thread. The catch also covers the callback, so loadFail runs
     * if loadSuccess itself throws.
     */
    public static void loadIcon(final Context context, final PushInfo pushInfo, final LoadIconCallBack callBack) {
        Dependency.get(Dependency.BG_LOOPER).post(() -> {
            InputStream inputStream = null;
            Bitmap bitmap = null;
            try {
                String jsonPushInfo = JSONTools.getValueByKey(pushInfo.getMessage(), "launcher");
                String imageUrl = JSONTools.getValueByKey(jsonPushInfo, "url");
                Log.i(TAG, "Downloading ... Url --> " + imageUrl);
                // An empty URL skips the download and leaves bitmap null, so the fallback path
                // below runs.
                if (!TextUtils.isEmpty(imageUrl)) {
                    URL url = new URL(imageUrl);
                    inputStream = url.openStream();
                    byte[] bytes = getBytes(inputStream);
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                }
                if (bitmap == null) {
                    Log.i(TAG, "Download fail !!!");
                    callBack.loadFail(BitmapFactory.decodeResource(context.getResources(), R.drawable.push_icon1));
                } else {
                    Log.i(TAG, "Download success");
                    callBack.loadSuccess(bitmap);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.i(TAG, "Download fail !!!");
                callBack.loadFail(BitmapFactory.decodeResource(context.getResources(), R.drawable.push_icon1));
            } finally {
                IOUtils.closeSilently(inputStream);
            }
        });
    }

    /**
     * Copies the whole stream into memory in 1024-byte chunks until read returns -1. The input
     * stream is left open for the caller's finally block.
     */
    private static byte[] getBytes(InputStream is) throws IOException {
        ByteArrayOutputStream outstream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        while ((len = is.read(buffer)) != -1) {
            outstream.write(buffer, 0, len);
        }
        outstream.close();

        byte[] data = outstream.toByteArray();
        return data;

    }


}
