package com.ixnelia.easyshare.comm.api;

/**
 * 消息回调接口
 */
public interface IHandlerReceiverMessageListener {

    /**
     * 处理消息
     *
     * @param header     消息头字节数组
     * @param body       消息体字节数组
     * @param bodyLength 消息体长度
     */
    void handleMessage(byte[] header, byte[] body, int bodyLength);
}
