package com.obnelix.ui.message.notify;

import com.obtalio.tbcommon.base.entity.CommonEntity;

/**
 * The number of unread notices (GET notification/count?type=unread).
 */
public class NotifyMessageUnReadEntity extends CommonEntity<NotifyMessageUnReadEntity> {

    public int count;
}
