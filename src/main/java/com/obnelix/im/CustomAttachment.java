/*
 * Base for custom attachments: each subclass fixes its type code in its constructor and supplies
 * packData and parseData, while toJson and fromJson wrap those in the shared type/data envelope.
 */
package com.obnelix.im;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * 自定义消息附件基类。
 */
public abstract class CustomAttachment implements MsgAttachment {

    protected int type;

    CustomAttachment(int type) {
        this.type = type;
    }

    /**
     * 解析附件内容
     *
     * @param data 附件数据
     */
    protected abstract void parseData(JSONObject data);

    /**
     * 封装附件内容
     *
     * @return 附件数据
     */
    protected abstract JSONObject packData();

    public void fromJson(JSONObject data) {
        // Null data, as from an envelope without a data key, leaves subclass fields at their
        // defaults.
        if (data != null) {
            parseData(data);
        }
    }

    @Override
    public String toJson(boolean send) {
        // The send flag is ignored, so the same JSON is produced for every call.
        return CustomAttachParser.packData(type, packData());
    }

    public int getType() {
        return type;
    }

}
