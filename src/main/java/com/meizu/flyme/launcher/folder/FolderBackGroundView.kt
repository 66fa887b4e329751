/*
 * Draws a folder background that crossfades between a closed-icon drawable and an opened drawable,
 * behind the view's children. The level property drives the fade. Each draw sets the two
 * drawables' paint alphas from level, and each size change stretches both drawables to the full
 * view. Changing level triggers a redraw.
 */
package com.meizu.flyme.launcher.folder

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.NinePatchDrawable
import android.util.AttributeSet
import android.widget.FrameLayout

import com.meizu.flyme.launcher.R

class FolderBackGroundView(cotext: Context, attrs: AttributeSet) : FrameLayout(cotext, attrs) {
    val mBackGroundForIconDrawable: Drawable //图标的背景drawable
    val mBackGroundForOpenDrawable: Drawable //展开后背景
    var mBackGroundForIconDrawablePaint: Paint? = null
    var mBackGroundForOpenDrawablePaint: Paint? = null
    var mUseAnimation = true //mBackGroundForIconDrawable和mBackGroundForOpenDrawable任意一个为null，不使用动画

    /**
     * Crossfade progress, where 0 shows only the icon background and 1 shows only the open
     * background; at 0.5 both are drawn with alpha 127 ((1 - 0.5) * 255 = 127.5, truncated).
     * Redraws only when the value actually changes.
     */
    var level: Float = 0F
        set(value) {
            if (field != value) {
                field = value
                invalidate()
            }
        }

    init {
        mBackGroundForOpenDrawable = resources.getDrawable(R.drawable.ic_folder_bg, null)
        // Mutated so that alpha changes made through its paint stay on this instance instead of
        // the constant state shared with other drawables loaded from the same resource.
        mBackGroundForIconDrawable =
                resources.getDrawable(R.drawable.ic_launcher_folder, null).mutate()
        // Alpha is applied through these paints, so they are looked up once here and reused on
        // every draw; getDrawablePaint gives null for anything other than nine-patch and bitmap
        // drawables.
        mBackGroundForOpenDrawablePaint = getDrawablePaint(mBackGroundForOpenDrawable)
        mBackGroundForIconDrawablePaint = getDrawablePaint(mBackGroundForIconDrawable)
        if (mBackGroundForIconDrawable == null || mBackGroundForOpenDrawable == null)
            mUseAnimation = false
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Both drawables cover the whole view, so the two layers overlap exactly during the
        // crossfade.
        mBackGroundForIconDrawable.setBounds(0, 0, w, h)
        mBackGroundForOpenDrawable.setBounds(0, 0, w, h)
    }

    override fun dispatchDraw(canvas: Canvas) {
        if (mUseAnimation) {
            mBackGroundForIconDrawablePaint!!.alpha = ((1f - level) * 255).toInt()
            mBackGroundForIconDrawable.draw(canvas)

            mBackGroundForOpenDrawablePaint!!.alpha = (level * 255).toInt()
            mBackGroundForOpenDrawable.draw(canvas)
        } else {
            // Only the open background is drawn here, with whatever alpha its paint already holds.
            mBackGroundForOpenDrawable.draw(canvas)
        }
        // Called after the backgrounds, so child views are painted on top of them.
        super.dispatchDraw(canvas)
    }

    /**
     * 获取Drawable的画笔Paint
     *
     * @param drawable Drawable
     * @return 画笔Paint
     */
    private fun getDrawablePaint(drawable: Drawable?) =
            when (drawable) {
                is NinePatchDrawable -> drawable.paint
                is BitmapDrawable -> drawable.paint
                else -> null
            }
}
