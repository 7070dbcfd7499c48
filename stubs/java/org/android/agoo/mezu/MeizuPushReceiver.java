// Stand-in for the Umeng/agoo Meizu push channel (org.android.agoo.mezu, not served by any registry): only the members this app calls.
package org.android.agoo.mezu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the broadcasts of Meizu's push service and would pass them on to the Umeng push
 * channel. No Meizu push service exists on this device, so nothing is forwarded.
 */
public class MeizuPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
