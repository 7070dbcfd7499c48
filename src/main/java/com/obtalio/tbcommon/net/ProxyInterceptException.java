package com.obtalio.tbcommon.net;

import java.io.IOException;

/**
 * Thrown by ProxyInterceptor when the device has a network proxy set.
 */
public class ProxyInterceptException extends IOException {

    public ProxyInterceptException() {
        super("请关闭网络代理");
    }
}
