package com.obtalio.tbcommon.net;

import java.io.IOException;

/**
 * Thrown by ProxyInterceptor when the device has no network connection.
 */
public class NetworkException extends IOException {

    public NetworkException() {
        super("当前设备无网络");
    }
}
