/*
 * Handles a request to pin a shortcut. onCreate validates the request and loads the shortcut icon.
 * Packages flagged as system apps are installed at once with no UI; all other packages get a
 * confirmation screen. installShortcut turns the request into an INSTALL_SHORTCUT broadcast, then
 * completes the request. shortcutIcon must be loaded before installShortcut runs, because the
 * broadcast icon is built from it.
 */
package com.meizu.flyme.launcher.shortcut

import android.annotation.TargetApi
import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.ShortcutInfo
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import androidx.annotation.RequiresApi
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.meizu.flyme.launcher.IconUtils
import com.meizu.flyme.launcher.InstallShortcutReceiver
import com.meizu.flyme.launcher.R

class AddItemActivity : Activity(){
    private val logTag = "Launcher.AddItemAct"
    private var appNameView : TextView? = null
    private var appImageView : ImageView? = null
    private var cancelButton: TextView? = null
    private var okButton: TextView? = null
    /**
     * Set once in onCreate; the confirmation image and installShortcut both read it.
     */
    private var shortcutIcon: Drawable? = null

    @RequiresApi(Build.VERSION_CODES.N_MR1)
    @TargetApi(Build.VERSION_CODES.O)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val request = ShortcutRequest.fromIntent(intent)
        // A missing request, or one whose code differs from the expected code, ends the activity
        // without showing anything.
        if (request == null || ShortcutRequest.expectedCode() != request.code()) {
            Log.e(logTag, "request is null .")
            finish()
            return
        }

        val shortcutIconLoader = ShortcutIconLoader.getInstance(applicationContext)
        val shortcutInfo = ShortcutInfoWrapper(request.shortcutInfo())
        // The icon is loaded for the current screen density.
        shortcutIcon = shortcutIconLoader.loadIcon(shortcutInfo, resources.configuration.densityDpi)
        if (shortcutIcon == null) {
            Log.e(logTag, "shortcut icon is null .")
            finish()
        } else {
            val packageInfo = packageManager.getPackageInfo(request.shortcutInfo().`package`, PackageManager.GET_CONFIGURATIONS)
            // System apps skip the confirmation dialog.
            val isSystemApp = (packageInfo.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) != 0
            if (isSystemApp) {
                // The install runs on a later main-thread message, after finish() below has
                // already been called, and still uses this activity and shortcutIcon.
                Handler().post(object : Runnable{
                    override fun run() {
                        installShortcut(request)
                    }
                })
                finish()
                return
            }

            setContentView(R.layout.add_item_activity_layout)
            bindShortcutViews(request)
        }
    }

    @RequiresApi(Build.VERSION_CODES.N_MR1)
    private fun bindShortcutViews(request: ShortcutRequest) {
        appNameView = findViewById(R.id.add_item_app_name)
        appImageView = findViewById(R.id.add_item_app_image)
        cancelButton = findViewById(R.id.add_item_cancel)
        okButton = findViewById(R.id.add_item_ok)

        // TextUtils.isEmpty covers both null and "", so either falls back to the short label.
        var appName = request.shortcutInfo().longLabel
        if(TextUtils.isEmpty(appName)){
            appName = request.shortcutInfo().shortLabel
        }
        appNameView!!.text = appName
        appImageView!!.setImageDrawable(shortcutIcon)

        cancelButton!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                finish()
            }
        })
        okButton!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                installShortcut(request)
                // Only the OK path installs; cancel closes without ever calling
                // request.complete().
                finish()
            }
        })
    }

    private fun installShortcut(request: ShortcutRequest) {
        Log.d(logTag, "createShortCutIntent")
        val shortcutIntent = Intent()
        // The shortcut's launch intent, its label and an icon go as extras on the install-shortcut
        // action.
        shortcutIntent.action = "com.android.launcher.action.INSTALL_SHORTCUT"
        val shortcutInfo: ShortcutInfo = request.shortcutInfo()
        val shortcut = ShortcutInfoWrapper(shortcutInfo)
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut.createIntent())
        // Uses the same fallback as the dialog: an empty long label gives way to the short label.
        var label = shortcut.longLabel()
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                if (TextUtils.isEmpty(label)) shortcut.shortLabel() else label)
        // Built from the already loaded drawable rather than loading the icon again.
        var icon = IconUtils.createShortcutIcon(shortcutIcon, applicationContext)
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon)
        InstallShortcutReceiver.sendInstallBroadcast(this, shortcutIntent)
        // The request is marked complete only after the broadcast has been sent.
        request.complete()
    }
}
