package com.ixnelia.easyshare.comm.api;

import android.os.Bundle;

public interface IIccoaListener {
    /**
     * 连接事件回调
     *
     * @param event 事件类型
     * @param data  不同类型事件，对应值的含义不同
     */
    void onConnectEvent(int event, Bundle data, String message);

    /**
     * Across the hub, error travels under the key "event" and errorCode under the key "code".
     */
    void onError(int error, int errorCode, String message);
}
