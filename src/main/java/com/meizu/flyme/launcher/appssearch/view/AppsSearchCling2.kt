/*
 * A full-screen overlay that fades in a dimmed background and a panel that scales up from 90%,
 * then plays a bundled clip on a loop inside the panel. The show animation runs every time the
 * view is attached to a window. The button runs the reverse animation, pauses the clip, and posts
 * an AppsSearchEvent on the default EventBus once the fade-out ends. Every lateinit field is bound
 * in onFinishInflate, so the view must be built from its layout, as create does, before it is
 * attached or animated.
 */
package com.meizu.flyme.launcher.appssearch.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.meizu.flyme.launcher.R
import com.meizu.flyme.launcher.appssearch.event.AppsSearchEvent

import org.greenrobot.eventbus.EventBus

class AppsSearchCling2(context: Context, attributeSet: AttributeSet) : FrameLayout(context, attributeSet) {
    private lateinit var mainLay: LinearLayout
    private lateinit var videoLay: RelativeLayout
    private lateinit var btn: View
    private lateinit var bg: ImageView
    private lateinit var videoView: ClingVideoView

    companion object {
        fun create(context: Context): AppsSearchCling2 {
            // The cast only succeeds if the layout's root element is this class; with a null
            // parent the root gets no layout params from inflation.
            return LayoutInflater.from(context).inflate(R.layout.apps_search_cling2, null) as AppsSearchCling2
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        mainLay = findViewById<LinearLayout>(R.id.apps_search_cling_main)
        videoLay = findViewById<RelativeLayout>(R.id.apps_search_cling_act)
        // A preview image fills the video area until the player reports its first rendered frame,
        // when showAnimation's info listener clears it.
        videoLay.setBackgroundResource(R.drawable.apps_search_cling_privew)
        btn = findViewById<View>(R.id.apps_search_cling_btn)
        btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                hideAnimation()
            }
        })
        bg = findViewById<ImageView>(R.id.apps_search_cling_bg)
        // Consume clicks on the overlay itself
        this.setOnClickListener { }

        setupVideo()
    }

    private fun setupVideo() {
        // The video view is built in code and is only added to videoLay when the first show
        // animation ends.
        videoView = ClingVideoView(context)
        val videoPath = Uri.parse("android.resource://" + context.applicationContext.packageName + "/" + R.raw.apps_search_cling)
        videoView.setVideo(videoPath)
        videoView.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
            override fun onCompletion(mp: MediaPlayer?) {
                // Restarting on completion makes the clip loop for as long as the overlay shows.
                videoView.start()
            }
        })
        // The params are RelativeLayout's because videoLay is the parent this view will be added
        // to.
        val lp = RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        videoView.layoutParams = lp
    }

    private fun showAnimation() {
        val bgAlpha = ObjectAnimator.ofFloat(bg, "alpha", 0f, 0.6f)
        bgAlpha.duration = 100
        bgAlpha.interpolator = DecelerateInterpolator(2.0f)

        val alphaAnim = ObjectAnimator.ofFloat(mainLay, "alpha", 0f, 1f)
        alphaAnim.duration = 64
        alphaAnim.interpolator = DecelerateInterpolator(2.0f)

        // The animator has no target; the update listener copies its value to both axes, so the
        // panel scales evenly from 0.9 to 1.
        val scaleAnim = ObjectAnimator.ofFloat(0.9f, 1f)
        scaleAnim.duration = 200
        scaleAnim.interpolator = DecelerateInterpolator(2.0f)
        scaleAnim.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                mainLay.scaleX = animation.animatedValue as Float
                mainLay.scaleY = animation.animatedValue as Float
            }
        })

        // Separate play() calls with no before/after links run all three animators together, so
        // the set lasts 200 ms, the longest of them.
        val set = AnimatorSet()
        set.play(bgAlpha)
        set.play(alphaAnim)
        set.play(scaleAnim)
        set.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator?) {
                // The start values are applied here so the panel and background begin from the
                // same values the animators start at.
                mainLay.alpha = 0f
                mainLay.scaleX = 0.9f
                mainLay.scaleY = 0.9f
                bg.alpha = 0f
            }

            override fun onAnimationEnd(animation: Animator?) {
                // A second show, after the overlay was attached again, finds the video in place.
                if (videoView.parent == null) {
                    videoLay.addView(videoView)
                }
                videoView.start()
                // The info listener is only registered once the player is prepared; on the
                // first-frame event the placeholder background is removed.
                videoView.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
                    override fun onPrepared(mp: MediaPlayer?) {
                        videoView.setOnInfoListener(object : MediaPlayer.OnInfoListener {
                            override fun onInfo(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
                                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                                    videoLay.background = null
                                }
                                return true
                            }
                        })
                    }
                })
            }
        })
        // After attach, nothing fades in for 200 ms.
        set.startDelay = 200
        set.start()
    }

    private fun hideAnimation() {
        val bgAlpha = ObjectAnimator.ofFloat(bg, "alpha", 0.6f, 0f)
        bgAlpha.duration = 128
        bgAlpha.interpolator = DecelerateInterpolator(2.0f)

        val alphaAnim = ObjectAnimator.ofFloat(mainLay, "alpha", 1f, 0f)
        alphaAnim.duration = 128
        alphaAnim.interpolator = DecelerateInterpolator(2.0f)

        // Hiding shrinks only to 0.99 while fading out, so the exit is almost a pure fade of 128
        // ms.
        val scaleAnim = ObjectAnimator.ofFloat(1f, 0.99f)
        scaleAnim.duration = 128
        scaleAnim.interpolator = DecelerateInterpolator(2.0f)
        scaleAnim.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                mainLay.scaleX = animation.animatedValue as Float
                mainLay.scaleY = animation.animatedValue as Float
            }
        })

        val set = AnimatorSet()
        set.play(bgAlpha)
        set.play(alphaAnim)
        set.play(scaleAnim)
        // The clip is paused when the fade-out starts, not when it ends.
        videoView.pause()
        set.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                // Subscribers to AppsSearchEvent hear of the hide only after every fade has
                // finished; this view does not detach itself.
                EventBus.getDefault().post(AppsSearchEvent())
            }
        })
        set.start()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        showAnimation()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The video view stays in videoLay after a pause, so a later attach reuses it rather than
        // adding it again.
        videoView.pause()
    }
}
