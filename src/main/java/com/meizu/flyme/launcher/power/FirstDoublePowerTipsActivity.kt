/*
 * Shows a full-screen tips screen that can appear over the lock screen, hides the navigation bar
 * and closes as soon as it is dismissed or loses focus. onCreate inflates the layout, then builds
 * its background from a wallpaper-and-launcher screenshot. The screenshot is blurred and darkened
 * before being set on the root layout. The dismiss button and onPause both end the activity
 * through finish().
 */
package com.meizu.flyme.launcher.power

import android.app.Activity
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import com.meizu.flyme.launcher.R
import com.meizu.flyme.theme.ThemeUtils
import com.meizu.flyme.blur.BlurUtils
import com.meizu.flyme.reflect.FlymeReflectUtils

class FirstDoublePowerTipsActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflating through the themed context makes the layout pick up that theme's attributes
        // rather than the activity's own.
        val inflater = LayoutInflater.from(ThemeUtils.createThemedContext(this, true, true))

        setContentView(inflater.inflate(R.layout.double_power_tips_layout, null, false))
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                or WindowManager.LayoutParams.FLAG_FULLSCREEN)

        val rect = Rect(0, 0, window.decorView.width, window.decorView.height)

        val layout = findViewById<RelativeLayout>(R.id.double_power_tips_layout)
        // The screenshot is requested at the rect's width and height, so it is sized to match the
        // window.
        var bmp = FlymeReflectUtils.getWallPaperAndLauncherScreenShot(rect, rect.width(), rect.height())
        try {
            // If blurring throws, bmp keeps the unblurred screenshot and is still used as the
            // background.
            bmp = BlurUtils.blur(bmp, 6)
        } catch (e: BlurUtils.BlurException) {
            e.printStackTrace()
        }

        val bd = BitmapDrawable(bmp)
        // SRC_ATOP lays the mostly opaque black over the bitmap's own pixels only, darkening the
        // screenshot so the tips stand out.
        bd.setColorFilter(Color.parseColor("#cc000000"), PorterDuff.Mode.SRC_ATOP)
        layout.background = bd

        val button = findViewById<ImageView>(R.id.dismiss_btn)
        button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })
    }

    override fun onPause() {
        super.onPause()
        // Finishing on pause means leaving the screen for any reason closes it, so it is never
        // resumed later.
        finish()
    }
}
