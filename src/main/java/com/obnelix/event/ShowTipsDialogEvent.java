/*
 * Event object that holds a tips text and a type text; the constructor leaves status null.
 */
package com.obnelix.event;

public class ShowTipsDialogEvent {
    public String tips, type, status;

    public ShowTipsDialogEvent(String type, String tips) {
        this.type = type;
        this.tips = tips;
    }
}
