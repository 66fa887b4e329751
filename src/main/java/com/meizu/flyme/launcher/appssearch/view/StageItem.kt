/*
 * Wraps an inflated layout holding an icon and a title, with setters that push a bitmap and text
 * into those child views.
 */
package com.meizu.flyme.launcher.appssearch.view

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.meizu.flyme.launcher.R

class StageItem(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {

    /**
     * Lookups run lazily on first access and are then cached, so they must happen after the
     * children are inflated.
     */
    val titleView: TextView by lazy { findViewById<View>(R.id.title) as TextView }
    val iconView: ImageView by lazy { findViewById<View>(R.id.icon) as ImageView }

    fun setIconBitmap(bitmap: Bitmap?) {
        iconView.setImageBitmap(bitmap)
    }

    fun setTitle(sequence: CharSequence?) {
        titleView.text = sequence
    }
}
