/*
 * Event object that carries one pause flag, set at construction.
 */
package com.obnelix.event;

public class SquarePreviewEvent {
    public boolean isPause;

    public SquarePreviewEvent(boolean isPause) {
        this.isPause = isPause;
    }
}
