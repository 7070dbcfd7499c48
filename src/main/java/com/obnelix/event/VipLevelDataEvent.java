/*
 * Event object that wraps the VipDataEntity reference passed at construction.
 */
package com.obnelix.event;

import com.obnelix.ui.vip.VipDataEntity;

public class VipLevelDataEvent {
    public VipDataEntity mEntity;

    public VipLevelDataEvent(VipDataEntity entity) {
        mEntity = entity;
    }
}
