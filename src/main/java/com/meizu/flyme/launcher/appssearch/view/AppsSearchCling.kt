/*
 * Shows an overlay guide for app search that consumes every touch and has a blurred home-screen
 * screenshot as its background. When attached while not visible, it fades in and then starts a
 * Handler loop. The loop swaps two animated vector drawables on mAnimImg, each paired with a
 * ValueAnimator that moves gradientPosition. drawChild uses that position to mask the image with a
 * radial glow that travels along it. The first loop pass also bounces the fourth app icon once,
 * and a delayed message fades in the main layout and letter bar. Detaching removes all pending
 * messages and cancels both gradient animators, and the button posts an AppsSearchEvent.
 */
package com.meizu.flyme.launcher.appssearch.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RadialGradient
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.drawable.AnimatedVectorDrawable
import android.os.Handler
import android.os.Message
import android.support.v4.view.animation.PathInterpolatorCompat
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.meizu.common.renderer.drawable.GLBlurBitmapDrawable
import com.meizu.common.renderer.effect.GLRenderer
import com.meizu.flyme.launcher.AppInfo
import com.meizu.flyme.launcher.R
import com.meizu.flyme.launcher.appssearch.event.AppsSearchEvent
import com.meizu.flyme.reflect.FlymeReflectUtils
import org.greenrobot.eventbus.EventBus

class AppsSearchCling(
    context : Context,
    attributeSet : AttributeSet
) : FrameLayout(context, attributeSet) {

    private lateinit var mAppLay: LinearLayout
    private lateinit var mBtn: TextView
    private lateinit var mLetterBar: AppsSearchLetterBar
    private lateinit var mLayout: LinearLayout
    private lateinit var mAnimImg: ImageView

    private var appList: List<AppInfo>? = null
    private var paint: Paint? = null
    /**
     * Holds a value from 0 to 1, written by both gradient animators and read in drawChild; values
     * above 0.58 select the bottom leg of the glow path.
     */
    private var gradientPosition: Float = 0.toFloat()
    /**
     * Reset on attach and set once MSG_ANIMATE_APPS has been handled, so the icon bounce plays
     * once per attach while the vector loop keeps running.
     */
    private var suppressRestart = false

    // The glow's centre goes down the icon (0 to 0.58) while vector 1 shows, then along its
    // bottom (0.58 to 1) while vector 2 shows.
    private val mGradientAnimX: ValueAnimator = gradientAnimator(0.58f, 1f, 800)
    private val mGradientAnimY: ValueAnimator = gradientAnimator(0f, 0.58f, 400)

    private val MSG_VECTOR_ONE = 1
    private val MSG_VECTOR_TWO = 2
    private val MSG_SHOW_BUTTON = 3
    private val MSG_ANIMATE_APPS = 4

    /**
     * VECTOR_ONE runs the 400 ms leg and queues VECTOR_TWO after 400 ms. VECTOR_TWO runs the 800
     * ms leg and queues VECTOR_ONE after 800 ms, so each drawable's delay matches its glow leg.
     * The loop repeats until onDetachedFromWindow removes the messages.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            if (msg!!.what == MSG_VECTOR_ONE) {
                mAnimImg.setImageResource(msg.obj as Int)
                val drawable = mAnimImg.drawable as AnimatedVectorDrawable
                runGradient(false)
                drawable.start()
                sendMessageDelayed(obtainMessage(MSG_VECTOR_TWO, R.drawable.apps_search_index_vector_2), 400)
            } else if (msg.what == MSG_VECTOR_TWO) {
                mAnimImg.setImageResource(msg.obj as Int)
                val drawable = mAnimImg.drawable as AnimatedVectorDrawable
                runGradient(true)
                drawable.start()
                sendMessageDelayed(obtainMessage(MSG_VECTOR_ONE, R.drawable.apps_search_index_vector_1), 800)
                // Queued 300 ms into vector 2's leg; suppressRestart becomes true when that
                // message runs, so later passes skip it.
                if (!suppressRestart) {
                    this.sendEmptyMessageDelayed(MSG_ANIMATE_APPS, 300)
                }
            } else if (msg.what == MSG_SHOW_BUTTON) {
                if (mLayout.visibility != View.VISIBLE) {
                    fadeInLayout()
                }
            } else if (msg.what == MSG_ANIMATE_APPS) {
                // getChildAt returns null with fewer than four children; then nothing animates,
                // but suppressRestart is still set.
                val app = this@AppsSearchCling.mAppLay.getChildAt(3)
                val animatorSet = AnimatorSet()
                // icon回流
                val backInterpolator = PathInterpolatorCompat.create(0.3f, 0.0f, 0.67f, 1.0f)
                if (app != null) {
                    // With density 3 the icon rises to -75.5 px in 120 ms, then the second leg
                    // settles it at -63.5 px in 300 ms, where it stays.
                    val animator = ObjectAnimator.ofFloat(app, "translationY",0f, -(context.resources.displayMetrics.density * 25f + 0.5f))
                    animator.duration = 120
                    animator.interpolator = backInterpolator
                    animatorSet.play(animator)
                    // Starts from where the first leg ends, once it has ended.
                    val animatorBack = ObjectAnimator.ofFloat(app, "translationY", -(context.resources.displayMetrics.density * 21f + 0.5f))
                    animatorBack.duration = 300
                    animatorBack.interpolator = backInterpolator
                    animatorSet.play(animatorBack).after(animator)
                    animatorSet.start()
                }
                suppressRestart = true
            }
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        mAppLay = findViewById(R.id.apps_search_cling_app_lay) as LinearLayout
        mBtn = findViewById(R.id.apps_search_cling_btn) as TextView
        mLetterBar = findViewById(R.id.apps_search_cling_letter_bar) as AppsSearchLetterBar
        mAnimImg = findViewById(R.id.app_search_cling_anim_image) as ImageView
        mLayout = findViewById(R.id.app_search_cling_main_lay) as LinearLayout
        initLetterBar()
        bindButton()
        initBackground()
    }

    override fun drawChild(canvas : Canvas?, child : View?, drawingTime : Long): Boolean {
        var x : Float = 0f
        var y : Float = 0f
        // Only mAnimImg with a drawable is masked; every other child, and an empty image, is drawn
        // normally.
        if(child == mAnimImg) {
            if(mAnimImg.drawable == null) {
                return super.drawChild(canvas, child, drawingTime)
            }
            val rect = IntArray(2)
            mAnimImg.getLocationInWindow(rect)
            val width = mAnimImg.drawable.intrinsicWidth
            val height = mAnimImg.drawable.intrinsicHeight
            // Past 0.58, y is fixed 6.5 dp above the drawable's bottom, and x moves left from 6.5
            // dp inside its right edge by up to 112 dp. For example, 0.79 gives a fraction of 0.5
            // and about 56 dp of shift.
            if(gradientPosition > 0.58) {
                y = (rect[1] + height - (6.5f * context.resources.displayMetrics.density + 0.5f)).toFloat()
                x = (rect[0] + width - (6.5f * context.resources.displayMetrics.density + 0.5f) - (112f * (context.resources.displayMetrics.density) + 0.5f) * ((gradientPosition - 0.58) / 0.42)).toFloat()
            } else {
                // Up to 0.58, x stays at the horizontal centre and y goes down by up to 160 dp.
                // With density 2, 0.29 gives top + 160.25 px.
                x = (rect[0] + width / 2).toFloat()
                y = rect[1] + ((gradientPosition / 0.58) * (160f * (context.resources.displayMetrics.density) + 0.5f)).toFloat()
            }
            // Drawing into an offscreen layer keeps the DST_IN mask to the image's pixels; restore
            // composites the layer back.
            canvas!!.saveLayer(0.toFloat(), 0.toFloat(), this.width.toFloat(), this.height.toFloat(), null)
            val shader = RadialGradient(x, y, 180f * (context.resources.displayMetrics.density) + 0.5f,
                    Color.parseColor("#FFFFFF"), Color.parseColor("#00FFFFFF"),
                    Shader.TileMode.CLAMP)
            // The Paint and its DST_IN mode are made once, but a new shader is set each frame
            // because the centre moves.
            if (paint == null) {
                paint = Paint()
                paint!!.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
            }
            val r = super.drawChild(canvas, child, drawingTime)
            paint!!.shader = shader
            // Under DST_IN the image keeps alpha from the gradient: opaque at the centre and clear
            // from 180 dp out to the 260 dp circle edge. Pixels outside the circle are left as
            // drawn.
            canvas.drawCircle(x, y, 1.3f * (200f * (context.resources.displayMetrics.density) + 0.5f), paint)
            canvas.restore()
            return r
        } else {
            return super.drawChild(canvas, child, drawingTime)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Cleared so that each new attach plays the icon bounce again.
        suppressRestart = false
        fadeIn()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Without this the loop would keep posting messages to itself after the view is gone.
        handler.removeCallbacksAndMessages(null)
        mGradientAnimX.cancel()
        mGradientAnimY.cancel()
    }

    override fun onTouchEvent(event : MotionEvent?): Boolean {
        // Consumes every touch so none reaches the views underneath.
        return true
    }

    private fun fadeIn() {
        // When the view is already visible on attach, neither the fade, the vector loop nor the
        // button message is started.
        if(visibility != View.VISIBLE) {
            alpha = 0f
            val animator = animate().alpha(1f).setDuration(170).setInterpolator(PathInterpolatorCompat.create(0.33f, 0.0f, 0.67f, 1.0f))
            animator.setListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation : Animator?) {}
                override fun onAnimationEnd(animation : Animator?) {
                    // The loop starts only once the fade has ended, and the layout follows 347 ms
                    // later.
                    visibility = View.VISIBLE
                    handler.sendMessage(handler.obtainMessage(MSG_VECTOR_ONE, R.drawable.apps_search_index_vector_1))
                    handler.sendEmptyMessageDelayed(MSG_SHOW_BUTTON, 347)
                }
                override fun onAnimationCancel(animation : Animator?) {}
                override fun onAnimationStart(animation : Animator?) {}
            })
            animator.start()
        }
    }

    private fun gradientAnimator(from : Float, to : Float, duration : Long) : ValueAnimator {
        val animator = ValueAnimator.ofFloat(from, to)
        animator.duration = duration
        // Each frame stores the value and invalidates, so drawChild moves the glow.
        animator.addUpdateListener {
            gradientPosition = it.animatedValue as Float
            invalidate()
        }
        return animator
    }

    private fun runGradient(x : Boolean) {
        if (x) {
            // A leg that is still running is cancelled and begun again from its start value.
            if (mGradientAnimX.isRunning) {
                mGradientAnimX.cancel()
            }
            mGradientAnimX.start()
        } else {
            if (mGradientAnimY.isRunning) {
                mGradientAnimY.cancel()
            }
            mGradientAnimY.start()
        }
    }

    private fun fadeInLayout() {
        val alphaAnimation = AlphaAnimation(0f, 1f)
        alphaAnimation.duration = 320
        alphaAnimation.interpolator = PathInterpolatorCompat.create(0.33f, 0.0f, 0.67f, 1.0f)
        // fillAfter keeps both views at full alpha after the 320 ms fade; the same AlphaAnimation
        // instance is started on both.
        alphaAnimation.fillAfter = true
        mLayout.startAnimation(alphaAnimation)
        mLetterBar.startAnimation(alphaAnimation)
    }

    private fun setApps(_appList : List<AppInfo>) {
        appList = _appList
    }

    private fun initLetterBar() {
        // Loads the letters from a string array resource and puts the letter bar into its cling
        // mode.
        val arr = resources.getStringArray(R.array.search_letter_array).toList().toTypedArray()
        mLetterBar.setConstChar<String>(arr)
        mLetterBar.setIsCling(true)
    }

    private fun bindButton() {
        mBtn.setOnClickListener(ClingButtonClickListener.instance)
    }

    /**
     * A single shared instance serves the button; the click only posts an AppsSearchEvent on the
     * default bus.
     */
    private class ClingButtonClickListener : OnClickListener {
        override fun onClick(v: View?) {
            EventBus.getDefault().post(AppsSearchEvent())
        }

        companion object {
            val instance = ClingButtonClickListener()
        }
    }

    companion object {
    }

    /**
     * Called from onFinishInflate, so the rect and screenshot size use the width and height the
     * view has at that moment. The screenshot is darkened with a semi-transparent black colour
     * filter and blurred with radius 5.
     */
    private fun initBackground() {
        GLRenderer.initialize(context)
        val rect = Rect(0, 0, width, height)
        val blurDrawable = GLBlurBitmapDrawable(null, false)
        val bitmap = FlymeReflectUtils.getHomeScreenShot(rect, width, height)
        blurDrawable.bitmap = bitmap
        blurDrawable.setColorFilter(Color.parseColor("#AA000000"))
        blurDrawable.radius = 5
        background = blurDrawable
    }
}
