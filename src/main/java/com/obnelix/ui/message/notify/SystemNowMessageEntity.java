package com.obnelix.ui.message.notify;

import com.obtalio.tbcommon.base.entity.CommonEntity;

/**
 * The latest system message (GET notification/lastOne), one message of the same shape as
 * SystemMessageEntity.
 */
public class SystemNowMessageEntity extends CommonEntity<SystemNowMessageEntity> {

    public String id;
    public String title;
    public String cover;
    public String url;
    public String created_at;
}
