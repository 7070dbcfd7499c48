/*
 * Empty event object; its type alone is the whole message.
 */
package com.obnelix.event;

public class ClearHongniangUnReadEvent {
}
