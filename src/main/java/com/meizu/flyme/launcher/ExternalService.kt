/*
 * Exposes a binder through which another process can read the theme name and text colour, register
 * a callback, and forward requests, colour transition progress and enable state to the current
 * launcher. Each launcher call is skipped when LauncherApplication.launcher is null. Between
 * onCreate and onDestroy the service is subscribed to the default EventBus. A launcher resume
 * event is passed to the callback at once. A touch event is passed on only once after each
 * takeScreenshot call has armed touchPending.
 */
package com.meizu.flyme.launcher

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import android.os.RemoteException
import android.util.Log
import com.meizu.flyme.launcher.color.manager.ColorManager
import com.meizu.flyme.launcher.event.LauncherResumeEvent
import com.meizu.flyme.launcher.event.LauncherTouchEvent
import com.meizu.flyme.launcher.theme.util.ThemeUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.util.concurrent.atomic.AtomicBoolean

class ExternalService : Service() {
    val tag = "Launcher.EService"
    /**
     * Replaced by each setExternalCallback call. When it is null, both event handlers relay
     * nothing.
     */
    var callback : ExternalCallback? = null
    // Set on a binder thread and cleared on the thread that posts the touch event.
    val touchPending = AtomicBoolean(false)
    private val binder = object : IExternalService.ExternalStub() {
        override fun handleExternalRequest() {
            LauncherApplication.launcher?.handleExternalRequest()
        }

        override fun getThemeName(): String = ThemeUtils.getThemeName()

        // The caller reads the colour and light flag under the keys "textViewColor" and "isLight".
        override fun getTextColorConfig(): Bundle = Bundle().apply {
            putInt("textViewColor", ColorManager.getTextViewColor())
            putBoolean("isLight", LauncherApplication.isLight)
        }

        override fun setExternalCallback(callback : ExternalCallback?) {
            this@ExternalService.callback = callback
            Log.d(tag, "setExternalCallback ${this@ExternalService.callback != null}")
        }

        override fun setColorTransitionProgress(displayColorTransitionProgress: Float) {
            LauncherApplication.launcher?.setColorTransitionProgress(displayColorTransitionProgress)
        }

        override fun setExternalEnabled(enabled: Boolean) {
            LauncherApplication.launcher?.setExternalEnabled(enabled)
        }

        // Returns null without arming touchPending when no launcher exists. Otherwise it arms the
        // flag before taking the screenshot, so the next touch event is relayed.
        override fun takeScreenshot() : Bundle? {
            return LauncherApplication.launcher?.let {
                Log.d(tag, "takeScreenshot : $touchPending")
                touchPending.set(true)
                return@let it.takeScreenshot()
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Paired with unregister in onDestroy; the @Subscribe methods get events only while
        // registered.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onBind(intent : Intent?): IBinder {
        return binder;
    }

    @Subscribe
    fun onEvent(event : LauncherResumeEvent) {
        Log.d(tag, "LauncherResumeEvent : $touchPending")
        try {
            // A RemoteException from the other process is only printed, so event delivery carries
            // on.
            callback?.onLauncherResume()
            Log.d(tag, "onLauncherResume success")
        } catch (e : RemoteException) {
            e.printStackTrace()
        }
    }

    @Subscribe
    fun onEvent(event : LauncherTouchEvent) {
        Log.d(tag, "LauncherTouchEvent : $touchPending")
        // compareAndSet both tests and clears the flag, so exactly one touch event is relayed per
        // armed screenshot. Later touches are dropped until takeScreenshot arms it again.
        if(touchPending.compareAndSet(true, false)) {
            // The callback runs on LauncherAppState.executor, not on the thread that posted the
            // event.
            LauncherAppState.executor.execute {
                try {
                    callback?.onLauncherTouched()
                    Log.d(tag, "onLauncherTouched success")
                } catch (e : RemoteException) {
                    e.printStackTrace()
                }
            }
        }
    }
}
