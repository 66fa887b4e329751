/*
 * Hosts the apps-search screen: after inflation it binds its letter bar, stage, navigation and
 * background children, passes the touches it receives to the Callback, and mirrors the children's
 * placement for a left or right gesture direction. layoutForDirection dereferences the bound
 * children, so it must run after onFinishInflate.
 */
package com.meizu.flyme.launcher.appssearch.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import com.meizu.flyme.launcher.R
import com.meizu.flyme.launcher.appssearch.AppsSearchGestures

class AppsSearchWorkspace @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    var letterBar: AppsSearchLetterBar? = null
    var stage: AppsSearchStage? = null
    var callback: Callback? = null
    var navigation: LetterNavigation? = null
    var background: ImageView? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Each lookup casts to a non-null type, so inflation throws if the layout lacks one of
        // these ids or holds another view type there.
        letterBar = findViewById<View>(R.id.letter_bar) as AppsSearchLetterBar
        stage = findViewById<View>(R.id.stage) as AppsSearchStage
        navigation = findViewById<View>(R.id.navigation) as LetterNavigation
        background = findViewById<View>(R.id.apps_search_bg) as ImageView
    }

    /**
     * Returning false means children always see touches first; only events they leave unconsumed
     * reach onTouchEvent.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean = false

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // With no callback or a null event this returns false, and the framework then stops
        // sending the rest of that gesture here.
        return if (event != null) callback?.onTouch(event) ?: false else false
    }

    /**
     * LEFT puts the letter bar and navigation on the left edge and aligns the stage left; any
     * other direction mirrors this. The margins swap too, so padding_start always sits on the
     * bar's side, e.g. as leftMargin for LEFT.
     */
    fun layoutForDirection(direction: AppsSearchGestures.Direction) {
        if (direction == AppsSearchGestures.Direction.LEFT) {
            with(letterBar!!) {
                (layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER_VERTICAL or Gravity.LEFT
                setProtrudingDirection(Gravity.RIGHT)
            }
            with(stage!!) {
                (layoutParams as FrameLayout.LayoutParams).apply {
                    gravity = Gravity.LEFT
                    rightMargin = this@AppsSearchWorkspace.resources.getDimensionPixelOffset(R.dimen.apps_search_stage_padding_stop)
                    leftMargin = this@AppsSearchWorkspace.resources.getDimensionPixelOffset(R.dimen.apps_search_stage_padding_start)
                }
            }
            with(navigation!!) {
                (layoutParams as RelativeLayout.LayoutParams).apply {
                    removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                    addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                }
            }
        } else {
            with(letterBar!!) {
                (layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
                setProtrudingDirection(Gravity.LEFT)
            }
            with(stage!!) {
                (layoutParams as FrameLayout.LayoutParams).apply {
                    gravity = Gravity.RIGHT
                    leftMargin = this@AppsSearchWorkspace.resources.getDimensionPixelOffset(R.dimen.apps_search_stage_padding_stop)
                    rightMargin = this@AppsSearchWorkspace.resources.getDimensionPixelOffset(R.dimen.apps_search_stage_padding_start)
                }
            }
            with(navigation!!) {
                (layoutParams as RelativeLayout.LayoutParams).apply {
                    removeRule(RelativeLayout.ALIGN_PARENT_LEFT)
                    addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                }
            }
        }
    }

    interface Callback {
        fun onTouch(event: MotionEvent): Boolean
    }

}
