/*
 * Hosts the folder preview icon and slides it vertically to reveal all preview items. slideUp
 * turns on showAll, moves the icon up by this group's measured height and marks the group expanded
 * straight away. slideDown moves the icon back, and it clears showAll and freezeState only when
 * that animation finishes without being canceled. freeze stops a slide where it is and sets
 * freezeState. The collapsed flag guards each call, so repeated calls do not restart a slide.
 */
package com.meizu.flyme.launcher.folder

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.util.AttributeSet
import android.view.animation.PathInterpolator
import android.widget.FrameLayout

import com.meizu.flyme.launcher.R

class FolderPreviewForgroundGroup(cotext: Context, attrs: AttributeSet) :
        FrameLayout(cotext, attrs) {

    private lateinit var mPreviewIcon: FolderPreviewForgroundView

    private val interpolator = PathInterpolator(0.44f, 0f, 0.34f, 1f)

    /**
     * Holds the target state rather than the current position: slideUp clears it at once, while
     * slideDown sets it only when its animation ends uncanceled.
     */
    private var collapsed = true

    /**
     * Set by freeze, and cleared only by a completed slideDown.
     */
    var freezeState = false

    init {
        val padding = resources.getDimensionPixelSize(R.dimen.folder_preview_icon_padding)
        setPadding(0, padding, 0, padding)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        mPreviewIcon = findViewById(R.id.preview_forground)
    }

    /**
     * The child is placed at the top-left at its measured size, ignoring padding, and its
     * translationY then moves it from that spot.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        mPreviewIcon.layout(0, 0, mPreviewIcon.measuredWidth, mPreviewIcon.measuredHeight)
    }

    fun invalidatePreview() {
        mPreviewIcon.invalidate()
    }

    /**
     * 下滑动画
     */
    fun slideDown() {
        if (!collapsed) {
            mPreviewIcon.animate().run {
                // Stops any slide in progress so the new one starts from the icon's current
                // translation.
                cancel()
                translationY(0f).setDuration(250)
                        .setInterpolator(interpolator)
                        .setListener(object : AnimatorListenerAdapter() {
                            // Per-listener flag, so a slide canceled by freeze or by slideUp's
                            // cancel does not run the reset in onAnimationEnd, which fires after a
                            // cancel.
                            var canceled = false
                            override fun onAnimationEnd(animation: Animator?) {
                                if (!canceled) {
                                    collapsed = true
                                    freezeState = false
                                    mPreviewIcon.showAll = false
                                    mPreviewIcon.invalidate()
                                }
                            }

                            override fun onAnimationCancel(animation: Animator?) {
                                canceled = true
                            }

                        })
            }
        }
    }

    /**
     * 上滑动画
     */
    fun slideUp() {
        if (collapsed) {
            // Switched on before moving, so the extra preview items are already drawn while the
            // icon slides.
            mPreviewIcon.showAll = true
            mPreviewIcon.invalidate()

            mPreviewIcon.animate().run {
                cancel()
                // Moves up by this group's measured height, which includes the vertical padding;
                // setListener(null) drops any listener left over from slideDown.
                translationY(-measuredHeight.toFloat()).setDuration(250)
                        .setInterpolator(interpolator).setListener(null)
            }
            collapsed = false
        }
    }

    /**
     * 冻结动画,保留当前状态
     */
    fun freeze() {
        // Acts only when expanded, leaving the icon at whatever translation it had reached.
        if (!collapsed) {
            freezeState = true
            mPreviewIcon.animate().cancel()
        }
    }

    fun setClipChild(isClip: Boolean) {
        // Both kinds of clipping are toggled together, so turning them off lets the translated
        // icon draw outside the group and its padding.
        clipChildren = isClip
        clipToPadding = isClip
    }

    fun isCollapsed() = collapsed
}
