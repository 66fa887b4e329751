/*
 * Exposes cast and ICCOA car-link operations by forwarding its calls to a CastApiProxy, catching
 * any exception, printing it and returning a fallback such as null, false, -1 or an empty list.
 * The proxy is built lazily and receives its Hub in onInstalled, which also registers two internal
 * proxy listeners under the package name from Camp. Those proxy listeners fan each cast or
 * connection event out to listeners cached in copy-on-write lists, so callers can add or remove
 * listeners while an event is being delivered. The constructor hands the instance to Camp as a
 * sentry, and release clears both caches.
 */
package com.ixnelia.easyshare.comm.sdk

import android.content.Intent
import android.util.Log

import com.ixnelia.easyshare.api.bean.IConnectDeviceListener
import com.ixnelia.easyshare.api.bean.LinkDevice
import com.ixnelia.easyshare.api.sdk.Ability
import com.ixnelia.easyshare.api.sdk.Camp
import com.ixnelia.easyshare.comm.api.CastApiProxy
import com.ixnelia.easyshare.comm.api.CastType
import com.ixnelia.easyshare.comm.api.ICastListener
import com.ixnelia.easyshare.comm.api.IHandlerReceiverMessageListener
import com.ixnelia.easyshare.comm.api.IIccoaListener
import com.ixnelia.easyshare.comm.database.CarBean
import com.ixnelia.hub.Hub
import com.ixnelia.starryiccoaproto.UCarMessage

import java.util.concurrent.CopyOnWriteArrayList

class CastAbility : Ability() {

    private val TAG = "CastAbility"

    /**
     * Created on first use, so a call made before onInstalled gets a proxy whose Hub has not been
     * set yet.
     */
    private val commonApiProxy by lazy { CastApiProxy() }

    override fun onInstalled(hub: Hub) {
        super.onInstalled(hub)
        commonApiProxy.setHub(hub)
        try {
            // Both registrations share one try, so if the cast registration throws, the
            // connect-device one is skipped and the failure is only printed.
            commonApiProxy.addCastListener(proxyCastListener, Camp.getInstance().getPkg())
            commonApiProxy.addConnectDeviceListener(
                proxyConnectListener, Camp.getInstance().getPkg()
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getSelfDevice(): LinkDevice? {
        try {
            return commonApiProxy.getSelfDevice()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * A null result means either that the proxy threw or that it returned null, and callers cannot
     * tell which.
     */
    fun getListDevice(abilityName: String): List<LinkDevice?>? {
        try {
            return commonApiProxy.getListDevice(abilityName)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Any failure is reported as false, the same answer as a proxy that returns false.
     */
    fun isAppCanCast(deviceId: String, pkg: String): Boolean {
        try {
            return commonApiProxy.isAppCanCast(deviceId, pkg)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    fun startActivityOnTargetDevice(deviceId: String, intent: Intent) {
        try {
            commonApiProxy.startActivityOnTargetDevice(deviceId, intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getCastingApp(deviceId: String): List<String?>? {
        try {
            return commonApiProxy.getCastingApp(deviceId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun getCastingTaskId(deviceId: String, pkg: String): Int {
        try {
            return commonApiProxy.getCastingTaskId(deviceId, pkg)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return -1
    }

    /**
     * Reads the proxy's castingTaskId property instead of asking per device, and returns -1 on
     * failure like the two-argument form.
     */
    fun getCastingTaskId(): Int {
        try {
            return commonApiProxy.castingTaskId
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return -1
    }

    /**
     * 转发投屏回调给已注册的监听
     */
    private val cacheCastListeners = CopyOnWriteArrayList<ICastListener>()
    /**
     * Registered with the proxy in onInstalled; each callback iterates a snapshot of
     * cacheCastListeners, so a listener that removes itself mid-delivery still receives the
     * current event without disturbing the loop.
     */
    private val proxyCastListener = object : ICastListener {
        override fun onCastingTaskIdChange(device: LinkDevice, taskId: Int, pkg: String?) {
            Log.i(
                TAG,
                "onCastingTaskIdChange: $device  $taskId $pkg  \n cacheCastListeners:$cacheCastListeners"
            )
            // An exception from one listener propagates to the proxy and skips the listeners after
            // it.
            cacheCastListeners.forEach {
                it.onCastingTaskIdChange(device, taskId, pkg)
            }
        }

        override fun onCastingAppTerminated(device: LinkDevice) {
            Log.i(TAG, "onCastingAppTerminated: $cacheCastListeners")
            cacheCastListeners.forEach {
                it.onCastingAppTerminated(device)
            }
        }

        override fun onError(errorCode: Int) {
            Log.i(TAG, "onError: $cacheCastListeners")
            cacheCastListeners.forEach {
                it.onError(errorCode)
            }
        }

    }

    /**
     * The list keeps duplicates, so adding a listener twice delivers each event to it twice.
     */
    fun addCastListener(listener: ICastListener) {
        Log.i(TAG, "addCastListener: $listener")
        try {
            cacheCastListeners.add(listener)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        Log.i(TAG, "addCastListener: listeners:$cacheCastListeners")
    }

    fun removeCastListener(listener: ICastListener) {
        Log.i(TAG, "removeCastListener: $listener")
        try {
            // Removes only the first matching entry of a duplicated listener.
            cacheCastListeners.remove(listener)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Clears cast listeners only; connection listeners remain until they are removed or release
     * runs.
     */
    fun removeAllCastListener() {
        Log.i(TAG, "removeAllCastListener start: $cacheCastListeners")
        try {
            cacheCastListeners.clear()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        Log.i(TAG, "removeAllCastListener: end:$cacheCastListeners")
    }

    /**
     * 设备连接/断开
     */
    private val proxyConnectListener = object : IConnectDeviceListener {
        override fun onConnectStateChange(device: LinkDevice, state: Int) {
            cacheConnectListeners.forEach {
                it.onConnectStateChange(device, state)
            }
        }
    }

    private val cacheConnectListeners = CopyOnWriteArrayList<IConnectDeviceListener>()

    // 所有监听初始化完成后再注册
    init {
        // Because it comes last, it runs after both caches and proxy listeners exist; placed
        // earlier, any callback reaching this instance during addSentry would find those fields
        // still null.
        Camp.getInstance().addSentry(this)
    }

    /**
     * Nothing is replayed, so a listener added late sees only later events.
     */
    fun addConnectDeviceListener(listener: IConnectDeviceListener) {
        try {
            cacheConnectListeners.add(listener)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The owner package comes from Camp, with an empty string substituted when Camp returns null,
     * whereas onInstalled passes the package unchanged.
     */
    fun setKeepLive(@CastType castType: String, listPkg: List<String>): Boolean {
        try {
            return commonApiProxy.setKeepLive(castType, Camp.getInstance().getPkg() ?: "", listPkg)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Returns an empty list on failure, unlike the other list getters, which return null.
     */
    fun getKeepLivePkgs(): List<String?> {
        return try {
            commonApiProxy.getKeepLivePkgs()
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }
    }

    /**
     * 移除
     */
    fun removeConnectDeviceListener(listener: IConnectDeviceListener) {
        try {
            cacheConnectListeners.remove(listener)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * iccoa发送消息
     */
    fun iccoaSendCarMessage(msg: UCarMessage): Int {
        // The message is split into header, body buffer and body length; reading those fields
        // happens inside the try, so a throw there also yields -1.
        return try {
            commonApiProxy.iccoaSendCarMessage(
                msg.getmHeader(),
                msg.getmBodyBuff(),
                msg.bodyLength
            )
        } catch (e: Exception) {
            e.printStackTrace()
            -1
        }
    }

    /**
     * 注册回调
     */
    fun registerIHandleReceiveMessageListener(
        packageName: String?,
        listener: IHandlerReceiverMessageListener?
    ): Int {
        // Both arguments may be null and are passed on unchanged; -1 marks a failure.
        try {
            return commonApiProxy.registerIHandleReceiveMessageListener(packageName, listener)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return -1
    }

    /**
     * 注册Iccoa监听
     */
    fun registerIccoaListener(listener: IIccoaListener?): Int {
        return try {
            commonApiProxy.registerIccoaListener(listener)
        } catch (e: Exception) {
            e.printStackTrace()
            -1
        }
    }

    fun unRegisterIccoaListener(listener: IIccoaListener?): Int {
        return try {
            commonApiProxy.unRegisterIccoaListener(listener)
        } catch (e: Exception) {
            e.printStackTrace()
            -1
        }
    }

    fun getCurrentConnectStatus(): Int {
        return try {
            commonApiProxy.getCurrentConnectStatus()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            -1
        }
    }

    fun getAllCar(): List<CarBean?>? {
        return try {
            commonApiProxy.getAllCar()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            null
        }
    }

    fun iccoastop(): Int {
        return try {
            commonApiProxy.iccoastop()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            -1
        }
    }

    /**
     * 清理
     */
    override fun release() {
        // The two proxy listeners stay registered with the proxy but forward to empty lists from
        // here on.
        super.release()
        cacheCastListeners.clear()
        cacheConnectListeners.clear()
    }

}
