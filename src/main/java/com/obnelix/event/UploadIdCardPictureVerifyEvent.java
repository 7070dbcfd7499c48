/*
 * Empty event object; only its type carries meaning.
 */
package com.obnelix.event;

public class UploadIdCardPictureVerifyEvent {
}
