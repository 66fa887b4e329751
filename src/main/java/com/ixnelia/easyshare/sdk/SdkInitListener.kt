package com.ixnelia.easyshare.sdk

/**
 * 跨应用能力初始化监听
 */
interface SdkInitListener {
    /**
     * 初始化结果
     * @param result true 初始化成功; false，初始化失败
     */
    fun initResult(result: Boolean)

    /**
     * 跨应用断开
     * @param code 状态码
     */
    fun disconnect(code: Int = 0) {}
}
