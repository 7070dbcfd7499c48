// Stand-in for the NetEase NIM IM SDK (com.netease.nimlib; the served basesdk 3.2.0 does not match the API this app uses): only the members this app calls.
package com.netease.nimlib.sdk;

/** Private-deployment server addresses; this device's stand-in talks to no server, so they are only held. */
public class ServerAddresses {
    public String lbs;
    public String defaultLink;
}
