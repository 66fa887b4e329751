/*
 * Defines int codes for cast connection events and authentication results. The codes are grouped
 * by area: authentication, P2P discovery and connection, BLE scanning, USB accessory, and display
 * state.
 */
package com.ixnelia.easyshare.comm.api;

/**
 * The class has only public static final int fields, so each value is a compile-time constant
 * copied into the code that uses it, and changing a number means recompiling that code.
 */
public final class IccoaCastEvent {
    /**
     * Shares the value -1 with ICCOA_AUTH_ERROR, so an int alone cannot tell the two apart, and
     * the receiver needs context to know which group the value belongs to.
     */
    public static final int ICCOA_ORIGIN_CONNECT = -1;
    // 认证
    public static final int ICCOA_AUTH_ERROR = -1;
    /**
     * The authentication results run from -1 to 3, well below the event codes, which start at 9.
     */
    public static final int ICCOA_AUTH_OK = 0;
    public static final int ICCOA_AUTH_NEED_PIN = 1;
    public static final int ICCOA_AUTH_NEED_CONFIRM = 2;
    public static final int ICCOA_AUTH_FAIL = 3;

    /**
     * 构建P2P连接
     */
    public static final int ICCOA_BLE_SCAN_RESULT = 9;
    public static final int ICCOA_REQUEST_PIN_DIALOG = 10;
    public static final int ICCOA_DISCOVER_P2P_SUCCESS = 11;
    public static final int ICCOA_DISCOVER_P2P_FAIL = 12;
    public static final int ICCOA_CONNECT_P2P_SUCCESS = 13;
    public static final int ICCOA_CONNECT_P2P_FAIL = 14;
    public static final int ICCOA_DISCONNECT_P2P = 15;
    public static final int ICCOA_RECV_BLE_MESSAGE = 16;
    public static final int ICCOA_START_CONNECT_P2P = 17;

    public static final int ICCOA_START_USB_AUTH = 18;
    public static final int ICCOA_START_P2P_AUTH = 19;

    // P2P重新认证
    public static final int ICCOA_START_P2P_REAUTH = 20;
    // USB认证出错
    public static final int ICCOA_START_USB_AUTH_ERROR = 21;
    // P2P认证出错
    public static final int ICCOA_START_P2P_AUTH_ERROR = 22;

    // 开始扫描ble设备
    public static final int ICCOA_START_BLE_SCAN = 23;
    // 停止扫描ble设备
    public static final int ICCOA_STOP_BLE_SCAN = 24;

    public static final int ICCOA_START_CONNECT_BLE = 25;

    public static final int ICCOA_REMOVE_AUTH_CACHE = 26;

    public static final int ICCOA_PLAYER_INIT = 27;
    public static final int ICCOA_GET_USB_ACCESSORY = 28;
    public static final int ICCOA_START_DISCONNECT_BLE = 29;
    public static final int ICCOA_PLAYER_EXIT = 30;

    // usb相关
    public static final int ICCOA_USB_ACCESSORY_ATTACHED = 31;
    /**
     * The USB accessory, display and connection codes from here run consecutively from 31 to 42.
     */
    public static final int ICCOA_USB_ACCESSORY_DETACHED = 32;
    public static final int ICCOA_USB_ACCESSORY_PERMISSION_OK = 33;
    public static final int ICCOA_USB_ACCESSORY_PERMISSION_DENIED = 34;
    public static final int ICCOA_USB_DISCONNECT = 35;
    public static final int ICCOA_DISPLAY_CONNECTED = 36;
    public static final int ICCOA_DISPLAY_DISCONNECTED = 37;
    public static final int ICCOA_DISPLAY_ERROR = 38;
    public static final int ICCOA_USB_CONNECT = 39;
    public static final int ICCOA_USB_START_AUTH = 40;
    public static final int ICCOA_DEVICE_LOSE = 41;
    public static final int ICCOA_CONNECTING = 42;

    /**
     * No constant takes the value 43, so the codes jump from 42 to 44 here.
     */
    public static final int ICCOA_VIRTUALDISPLAY_ADVANCE = 44;
    //usb设备丢失
    public static final int ICCOA_USB_DEVICE_LOSE = 45;
    //等待连接
    public static final int ICCOA_PENDING_CONNECT = 46;
    /**
     * 音频发声设备切换成功
     */
    public static final int ICCOA_AUDIO_CHANGE_SOURCE_SUCCESS = 47;
}
