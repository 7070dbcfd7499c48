/*
 * Custom attachment of type CANCELLIKE whose payload is a single flag string, packed as {"flag":
 * value} and read back from the same key; getContent turns the flag into display text.
 */
package com.obnelix.im;

import com.alibaba.fastjson.JSONObject;

/**
 * 取消点赞
 */

public class CancelLikeachment extends CustomAttachment {
    private String flag;

    public CancelLikeachment() {
        super(CustomAttachmentType.CANCELLIKE);
    }

    public CancelLikeachment(String flag) {
        this();
        this.flag = flag;
    }

    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put("flag", this.flag);
        return data;
    }

    protected void parseData(JSONObject data) {
        this.flag = data.getString("flag");
    }

    public String getFlag() {
        return flag;
    }

    public String getContent() {
        String flag = getFlag();
        char c = 65535;
        // "0".hashCode() is 48, and the equals check confirms the match, so only flag "0" sets c
        // to 1 and returns the fixed phrase. For example, flag "1" hashes to 49, keeps c at 65535
        // and returns an empty string.
        switch (flag.hashCode()) {
            case 48:
                if (flag.equals("0")) {
                    c = 1;
                    break;
                }
                break;
        }
        switch (c) {
            case 1:
                return "我不喜欢你啦我不喜欢你啦我不喜欢你啦";
            default:
                return "";
        }
    }
}
