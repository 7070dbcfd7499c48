/*
 * Wraps a String array named data on BaseEntity; it stays null until assigned.
 */
package com.obnelix.ui.mine.user.edit;

import com.obtalio.tbcommon.base.entity.BaseEntity;

public class ShapeEntity extends BaseEntity {
    public String[] data = null;
}
