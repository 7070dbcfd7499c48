/*
 * Turns the JSON envelope {"type": n, "data": {...}} into the matching CustomAttachment subclass
 * and builds that same envelope for outgoing attachments.
 */
package com.obnelix.im;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;

/**
 * 自定义消息附件解析器。
 */
public class CustomAttachParser implements MsgAttachmentParser {

    private static final String KEY_TYPE = "type";
    private static final String KEY_DATA = "data";

    @Override
    public MsgAttachment parse(String json) {
        CustomAttachment attachment = null;
        try {
            JSONObject object = JSON.parseObject(json);
            // Any exception is swallowed, such as unparsable JSON or a missing type that cannot
            // unbox to int. Before a subclass is chosen the result is null; after that the
            // attachment is still returned even if its fields were left unset.
            int type = object.getInteger(KEY_TYPE);
            JSONObject data = object.getJSONObject(KEY_DATA);
            switch (type) {
                case CustomAttachmentType.CANCELLIKE:
                    attachment = new CancelLikeachment();
                    break;
                case CustomAttachmentType.DAZHAOHU:
                    attachment = new DaZhaoHuAchment();
                    break;
                // Every other type value falls back to DefaultCustomAttachment, which keeps the
                // raw data text. For example, type 8 with data {"content":"hi"} gives a
                // DaZhaoHuAchment holding "hi".
                default:
                    attachment = new DefaultCustomAttachment();
                    break;
            }
            attachment.fromJson(data);
        } catch (Exception e) {

        }
        return attachment;
    }

    public static String packData(int type, JSONObject data) {
        JSONObject object = new JSONObject();
        object.put(KEY_TYPE, type);
        if (data != null) {
            // With no data key, parse later gets null data and fromJson skips parseData.
            object.put(KEY_DATA, data);
        }
        return object.toJSONString();
    }
}
