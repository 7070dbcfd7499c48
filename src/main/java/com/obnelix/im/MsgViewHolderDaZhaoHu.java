/*
 * Text message row that shows the content string of a DaZhaoHuAchment, or a fixed unknown-message
 * text when the message has no attachment.
 */
package com.obnelix.im;

import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderText;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

/**
 * 打招呼
 */
public class MsgViewHolderDaZhaoHu extends MsgViewHolderText {

    public MsgViewHolderDaZhaoHu(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected String getDisplayText() {
        if (message.getAttachment() == null) {
            return "未知消息";
        }
        // The cast assumes the message's attachment is a DaZhaoHuAchment; any other type throws
        // ClassCastException.
        DaZhaoHuAchment attachment = (DaZhaoHuAchment) message.getAttachment();
        return attachment.getContent();
    }
}
