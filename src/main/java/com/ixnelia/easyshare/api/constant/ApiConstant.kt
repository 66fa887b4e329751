/*
 * Shared constants: the service package and class names, event name strings, keys for device
 * change data, and keys for connection credentials.
 */
package com.ixnelia.easyshare.api.constant

object ApiConstant {
    const val EASY_SHARE_PKG = "com.ixnelia.easyshare"
    const val EASY_SHARE_SERVICE = "com.ixnelia.connect.ConnectCenterService"
    const val CONNECT_CENTER_INIT_COMPLETED = "com.ixnelia.easyshare.INIT"
    const val CONNECT_CENTER_DEVICE_CHANGE = "com.ixnelia.easyshare.deviceChange"
    /**
     * These codes differ from IConnectDeviceListener, where DISCONNECT is 2 and 1 means CHANGE.
     */
    const val DEVICE_CONNECT = 0
    const val DEVICE_DISCONNECT = 1
    const val DEVICE_CHANGE_STATUS = "deviceChangeStatus"
    const val DEVICE_INFO = "device"

    const val KEY_UNITE_CODE = "connect_unite_code"
    const val KEY_TOKEN = "connect_token"
    const val KEY_SIGNATURE = "connect_signature"
    const val VALUE_HOST = "connect_host"
}
