/*
 * Holds the current cash amount and a service contact, both as strings.
 */
package com.obnelix.ui.mine.user.zmg;

import com.obtalio.tbcommon.base.entity.CommonEntity;

public class MyCash extends CommonEntity<MyCash> {
    /**
     * 当前可用现金
     */
    public String cash;
    /**
     * 客服微信
     */
    public String wx_service;
}
