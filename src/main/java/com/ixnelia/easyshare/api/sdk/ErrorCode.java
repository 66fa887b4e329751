/*
 * Negative integer codes for an unavailable target or an unavailable service.
 */
package com.ixnelia.easyshare.api.sdk;

public final class ErrorCode {

    public static final int CODE_TARGET_UNAVAILABLE = -300000;

    public static final int CODE_SERVICE_UNAVAILABLE = -301000;

    private ErrorCode() {

    }
}
