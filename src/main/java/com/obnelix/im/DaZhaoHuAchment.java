/*
 * Attachment of type DAZHAOHU that carries one content string, packed under "content" and returned
 * unchanged by getContent.
 */
package com.obnelix.im;

import com.alibaba.fastjson.JSONObject;

public class DaZhaoHuAchment  extends CustomAttachment {

    private String content;

    public DaZhaoHuAchment() {
        super(CustomAttachmentType.DAZHAOHU);
    }

    public DaZhaoHuAchment(String content) {
        this();
        this.content = content;
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put("content", this.content);
        return data;
    }

    @Override
    protected void parseData(JSONObject data) {
        // A missing "content" key leaves content null, and getContent then returns null.
        this.content = data.getString("content");
    }

    public String getContent() {
        return content;
    }

}
