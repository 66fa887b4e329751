/*
 * Draws a round badge: an oval filling the view's bounds, with the current letter centered on it
 * in white medium sans-serif. setupNavigation stores a new letter and invalidates the view so
 * onDraw repaints it; the default empty letter draws only the oval.
 */
package com.meizu.flyme.launcher.appssearch.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import com.meizu.flyme.launcher.R

class LetterNavigation @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    val paintForLetter = Paint()
    val paintForBackground = Paint()
    var letter = ""

    init {
        with(paintForLetter) {
            textSize = context.resources.getDimension(R.dimen.apps_search_navigation_text_size)
            isAntiAlias = true
            textAlign = Paint.Align.CENTER
            typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
            color = Color.WHITE
        }
        with(paintForBackground) {
            isAntiAlias = true
            textAlign = Paint.Align.CENTER
            color = Color.parseColor("#80000000")
        }
    }

    /**
     * The invalidate call is what makes the new letter appear, since onDraw reads the field only
     * when the view is redrawn.
     */
    fun setupNavigation(letter: String) {
        this.letter = letter
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawOval(0f, 0f, width.toFloat(), height.toFloat(), paintForBackground)
        drawLetter(canvas, letter, width.toFloat() / 2, height.toFloat() / 2)
    }

    private fun drawLetter(canvas: Canvas, text: String, x: Float, y: Float) {
        val fontMetrics = paintForLetter.fontMetrics

        // Baseline centred on y, kept so the glyph stays inside the view vertically
        val baseline = Math.min(Math.max(y + paintForLetter.fontSpacing / 2 - fontMetrics.descent,
                -fontMetrics.ascent - fontMetrics.descent), height.toFloat())

        canvas.drawText(text, x, baseline, paintForLetter)
    }

}
