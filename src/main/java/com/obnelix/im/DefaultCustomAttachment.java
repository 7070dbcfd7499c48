/*
 * Fallback attachment with type code 0 that stores the data object as JSON text and parses that
 * text again when it is packed.
 */
package com.obnelix.im;

import com.alibaba.fastjson.JSONObject;

/**
 * 默认自定义消息的解析类。
 * 未知类型的自定义消息使用该类作为保底类型。
 */
public class DefaultCustomAttachment extends CustomAttachment {

    private String content;

    public DefaultCustomAttachment() {
        super(0);
    }

    @Override
    protected void parseData(JSONObject data) {
        this.content = data.toJSONString();
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = null;
        try {
            // If the text does not parse, the exception is swallowed and null is returned, so
            // toJson writes only the type.
            data = JSONObject.parseObject(content);
        } catch (Exception e) {
        }
        return data;
    }

    public String getContent() {
        return content;
    }
}
