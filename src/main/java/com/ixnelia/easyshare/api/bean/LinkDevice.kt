/*
 * Describes one linked device; only id is required, and only deviceName can be changed after
 * construction.
 */
package com.ixnelia.easyshare.api.bean

data class LinkDevice(
    val id: String,  // 设备id
    var deviceName: String? = null,  // 设备名称
    val modelName: String? = null,  //// 设备model名称,如24046rk19c
    val linkDeviceType: Int = 0,    // 设备类型，0代表未知，1代表手机，2代表XR设备,3代表车机
    val abilitys: List<String>? = null,  // 设备能力集合,如abilityShare,abilityCast,abilityRelayBypass
)
