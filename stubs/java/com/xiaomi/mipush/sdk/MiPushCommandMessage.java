// Stand-in for the Xiaomi MiPush SDK (com.xiaomi.mipush.sdk, not served by any registry): only the members this app calls.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/** Only a parameter type of the app's receiver callbacks; the app reads nothing from it. */
public class MiPushCommandMessage implements Serializable {
}
