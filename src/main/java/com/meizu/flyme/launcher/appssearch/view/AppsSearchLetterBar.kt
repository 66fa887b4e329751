/*
 * A vertical index strip that draws a list of letters and turns a touch's Y position into a letter
 * index. setConstChar stores the letters and centres the column on the screen height with equal
 * top and bottom padding. onDraw stacks the letters letterSize apart, starting at the top padding.
 * handleTouchEvent maps each touch to an index, then tells the listener either about a new letter,
 * with a vibration, or only about the new offset. Unless the bar is set as a cling, each
 * visibility change takes the colours from the app accent colour and clears the selection.
 */
package com.meizu.flyme.launcher.appssearch.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Typeface
import android.os.Vibrator
import android.text.TextPaint
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View

import com.meizu.flyme.launcher.LauncherApplication
import com.meizu.flyme.launcher.R
import com.meizu.flyme.launcher.ResourceStyleables
import com.meizu.flyme.launcher.util.FeedbackHelper

class AppsSearchLetterBar(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    val TAG = "AppsSearch.bar"
    var touchLetterChangedListener: OnTouchLetterChangedListener? = null
    /**
     * LEFT, the default, draws the letters near the view's right edge; RIGHT draws them near its
     * left edge.
     */
    var protrudingDirection = Gravity.LEFT
    private var letterCount = 0
    private var touchReleased = false
    private var topPadding = 0
    private var bottomPadding = 0
    private var isCling = false

    private val textPaint: TextPaint = TextPaint()
    private val touchPoint = PointF()
    private var letters = arrayOf("#")

    private var textSize = 24f
    private var normalColor = Color.WHITE
    private var highlightColor: Int = Color.WHITE

    /**
     * A value of -1 means no letter is selected; handleTouchEvent then uses proportional mapping
     * instead of letterIndexAt.
     */
    private var selectedIndex = -1
    private val letterSize: Float
    private val itemHeight: Int
    private val navigationSize: Int

    private var vibratePattern = longArrayOf(0L, 10L)

    private val vibrator: Vibrator

    init {
        if (attrs != null) {
            val array = context.obtainStyledAttributes(attrs, ResourceStyleables.StyleableIds.AppsSearchLetterBar, 0, 0)
            // Styleable index 1 overrides the default text size of 24 px.
            textSize = array.getDimension(1, textSize)
            array.recycle()
        }

        touchPoint.x = 0f
        touchPoint.y = 0f
        textPaint.textSize = textSize
        textPaint.isAntiAlias = true
        textPaint.textAlign = Paint.Align.CENTER
        textPaint.typeface = Typeface.create("Roboto-Regular", Typeface.NORMAL)

        letterSize = resources.getDimension(R.dimen.apps_search_indexerwords_size)
        itemHeight = resources.getDimensionPixelSize(R.dimen.apps_search_item_height)
        navigationSize = resources.getDimensionPixelSize(R.dimen.apps_search_navigation_size)

        vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    }

    fun setIsCling(isCling: Boolean) {
        this.isCling = isCling
    }

    override fun onVisibilityChanged(changedView: View?, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // In cling mode the white defaults and the current selection are kept.
        if (!isCling) {
            highlightColor = LauncherApplication.accentColor
            // Unselected letters use the accent colour at alpha 0x78 of 0xFF; the selected letter
            // uses it fully opaque.
            normalColor = Color.argb(0x78,
                    Color.red(highlightColor),
                    Color.green(highlightColor),
                    Color.blue(highlightColor))
            selectedIndex = -1
        }
    }

    fun setConstChar(char: Array<String>) {
        this.letters = char
        // Padding comes from the screen height, not the view's. Example: a height of 2000, 27
        // letters and letterSize 60 give (2000 - 1620) / 2 = 190 at the top and at the bottom.
        val padding = (com.meizu.flyme.launcher.ScreenMetrics.screenHeight - this.letters.size * letterSize) / 2
        setOffsets(padding.toInt(), padding.toInt())
    }

    private fun setOffsets(topPadding: Int, bottomPadding: Int) {
        this.topPadding = topPadding
        this.bottomPadding = bottomPadding
        this.letterCount = this.letters.size
    }


    fun getLetterX(y: Int): Float {
        // Returns the touch y moved up by half an item height (integer division) and by the
        // navigation size. Example: y 500, itemHeight 100 and navigationSize 40 give 410.
        // Listeners receive this value as x.
        return (y - itemHeight / 2 - navigationSize).toFloat()
    }

    override fun onDraw(canvas: Canvas) {
        var lastY = topPadding
        val w = width

        for (i in 0..this.letterCount - 1) {
            textPaint.color = if (i == this.selectedIndex) this.highlightColor else this.normalColor

            // The letter's centre is inset by textSize / 1.8 from the edge chosen by
            // protrudingDirection.
            var x = w - textSize / 1.8f
            if (protrudingDirection == Gravity.RIGHT) x = textSize / 1.8f

            // adjustY is the vertical centre of slot i. The next slot starts letterSize truncated
            // to an int lower, so a size of 60.5 advances by 60.
            val adjustY = lastY + this.letterSize / 2
            lastY += this.letterSize.toInt()
            val letter = this.letters[i]
            drawLetter(canvas, letter, x, adjustY)
        }
    }

    private fun drawLetter(canvas: Canvas, letter: String, x: Float, y: Float) {
        val metrics = textPaint.fontMetrics
        // Turns the slot centre into a text baseline by adding half the font spacing and taking
        // away the descent.
        var fixedY = y + textPaint.fontSpacing / 2 - metrics.descent

        // The baseline is clamped so the glyph is not cut off at the top, and so it stays no lower
        // than the view's height.
        if (fixedY < -metrics.ascent - metrics.descent) {
            fixedY = -metrics.ascent - metrics.descent
        }

        if (fixedY > height) {
            fixedY = height.toFloat()
        }

        canvas.drawText(letter, x, fixedY, textPaint)
    }

    private fun letterIndexAt(y: Int): Int {
        var index: Int
        if (y < topPadding) {
            index = 0 // touch top area
        } else if (height - y < bottomPadding) {
            index = this.letters.size - 1 //touch bottom area
        } else {
            //find touched index
            val top = selectedIndex * letterSize - letterSize / 2 + topPadding
            val bottom = (selectedIndex + 1) * letterSize + letterSize / 2 + topPadding
            index = when {
                y in top..bottom -> selectedIndex
                else -> {
                    // Outside the band the slot is found by division, and an exact boundary goes
                    // to the slot above. Example: y = 370 gives 180 / 60 = 3 with no remainder, so
                    // the index is 2.
                    val rawIndex = (y - topPadding) / letterSize
                    when {
                        (y - topPadding) % letterSize > 0 -> rawIndex.toInt()
                        else -> rawIndex.toInt() - 1
                    }
                }
            }
        }
        return index
    }

    fun handleTouchEvent(event: MotionEvent): Boolean {
        val eventAction = event.action
        val eventY = event.y
        var index: Int = selectedIndex
        val listener = touchLetterChangedListener

        // Before any selection, a touch maps in proportion across the padded area. Example: height
        // 2000 and padding 190 give letterHeight 1620, so y = 1000 gives 27 × 0.5, index 13.
        if (index != -1) {
            index = letterIndexAt(eventY.toInt())
        } else if (eventY < topPadding) {
            index = 0
        } else {
            val letterHeight = height - topPadding - bottomPadding
            val position = (eventY - topPadding) / letterHeight
            index = (letters.size * position).toInt()
        }

        // Only the upper bound is capped here. A touch exactly at topPadding still yields -1 from
        // letterIndexAt, and the range check below filters that out.
        index = Math.min(index, letters.size - 1)
        when (eventAction) {
            MotionEvent.ACTION_MOVE -> {
                touchPoint.x = event.x
                touchPoint.y = event.y
                touchPoint.x = touchPoint.x - (com.meizu.flyme.launcher.ScreenMetrics.screenWidth - width)
                invalidate()

                // With no listener the selection never changes. A move that stays within the same
                // letter only reports the offset.
                if (index == selectedIndex || listener == null) {
                    listener?.onOffsetChanged(getLetterX(event.y.toInt()))
                } else if (index >= 0 && index < letters.size) {
                    listener?.onLetterSelected(letters[index],
                            index,
                            getLetterX(event.y.toInt()))
                    // Vibration and the selection update happen only when the letter actually
                    // changes.
                    FeedbackHelper.vibrate(this)
                    selectedIndex = index
                }
            }

            // Lifting the finger does not clear selectedIndex, so the next gesture starts with
            // letterIndexAt's hysteresis.
            MotionEvent.ACTION_UP -> {
                touchPoint.x = event.x
                touchPoint.y = event.y
                touchPoint.x = touchPoint.x - (com.meizu.flyme.launcher.ScreenMetrics.screenWidth - width)
                touchReleased = true
                postInvalidate()
            }
        }
        // Every action is reported as consumed, including DOWN, which is not handled apart from
        // computing the index.
        return true
    }

    /**
     * onLetterSelected fires when the touched letter changes; onOffsetChanged fires on moves
     * within the same letter.
     */
    interface OnTouchLetterChangedListener {
        fun onLetterSelected(letter: String, index: Int, x: Float)
        fun onOffsetChanged(x: Float)
    }
}
