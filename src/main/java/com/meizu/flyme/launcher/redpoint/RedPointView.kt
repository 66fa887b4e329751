/*
 * Holds a single child that draws the red point drawable and pins it as a size-by-size square in
 * the parent's top-right corner. The square's side comes from the redpoint_size dimension.
 * setScaleRedPoint scales only that child, around its centre by default. @Keep stops code
 * shrinking from removing or renaming the setter, so callers that look it up by name still find
 * it.
 */
package com.meizu.flyme.launcher.redpoint

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.support.annotation.Keep
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.meizu.flyme.launcher.R

class RedPointView(context: Context, attrs: AttributeSet) : ViewGroup(context, attrs) {

    private val pointView : View
    private val size : Int

    init {
        pointView = RedPointDrawView(context)
        size = context.resources.getDimensionPixelSize(R.dimen.redpoint_size)
        addView(pointView)
    }

    @Keep
    fun setScaleRedPoint(scale : Float){
        pointView.scaleX = scale
        pointView.scaleY = scale
    }

    override fun onLayout(isChange: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var child = getChildAt(0)
        var width = measuredWidth
        // For example, a measured width of 100 and a size of 20 lays the child out at left 80, top
        // 0, right 100, bottom 20.
        child.layout(width - size, 0, width, size)
    }

    private class RedPointDrawView(context: Context) : View(context){
        private val icon : Drawable

        init {
            icon = context.resources.getDrawable(R.drawable.ic_redpoint, null)
        }

        override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
            // The drawable is stretched to the view's full bounds, so it follows the square set in
            // onLayout.
            icon.setBounds(0, 0, w, h)
        }

        override fun onDraw(canvas: Canvas) {
            icon.draw(canvas)
        }
    }
}
