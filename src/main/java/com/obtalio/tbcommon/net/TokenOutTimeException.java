package com.obtalio.tbcommon.net;

import java.io.IOException;

/**
 * Thrown by the response converter when the server answers code "-99" (token invalid or expired).
 * Its message is shown to the user.
 */
public class TokenOutTimeException extends IOException {

    public TokenOutTimeException() {
        super("登录失效，请重新登录");
    }
}
