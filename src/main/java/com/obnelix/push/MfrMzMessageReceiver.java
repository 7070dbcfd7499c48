/*
 * Subclasses the library's Meizu push receiver without overriding anything, so all of its handling
 * is inherited.
 */
package com.obnelix.push;

import org.android.agoo.mezu.MeizuPushReceiver;

public class MfrMzMessageReceiver extends MeizuPushReceiver {
}
