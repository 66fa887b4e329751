/*
 * Numeric device-type codes matching the 1 to 3 values of LinkDevice.linkDeviceType.
 */
package com.ixnelia.easyshare.api.bean

interface LinkDeviceType {
    companion object {
        var TYPE_PHONE = 1
        var TYPE_XR = 2
        var TYPE_CAR = 3
    }
}
