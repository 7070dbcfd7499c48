/*
 * Event object with a status string that stays empty rather than null when it is built without
 * arguments.
 */
package com.obnelix.event;

public class UploadIdCardInfoVerifyEvent {

    public String status = "";

    public UploadIdCardInfoVerifyEvent() {
    }

    public UploadIdCardInfoVerifyEvent(String status) {
        this.status = status;
    }
}
