package com.obnelix.ui.message.notify;

import com.obtalio.tbcommon.base.entity.CommonEntity;

import java.util.List;

/**
 * 通知消息 (GET notification/): a page of notices. It goes into an Intent for the detail screen, so
 * it stays Serializable through CommonEntity.
 */
public class NotifyMessageEntity extends CommonEntity<List<NotifyMessageEntity>> {

    public String id;
    public String title;
    public String content;
    public String created_at;
    /**
     * "1" = read. The list screen sets it locally when a notice is opened.
     */
    public String is_read;
}
