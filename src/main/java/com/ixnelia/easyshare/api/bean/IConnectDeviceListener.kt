/*
 * Callback for device connection changes, with its state codes declared alongside.
 */
package com.ixnelia.easyshare.api.bean

interface IConnectDeviceListener {
    companion object {
        const val CONNECT = 0
        const val CHANGE = 1
        const val DISCONNECT = 2
    }

    fun onConnectStateChange(device: LinkDevice, state: Int)
}
