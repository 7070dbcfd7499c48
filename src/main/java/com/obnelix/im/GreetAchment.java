/*
 * Attachment that carries a flag string. packData also writes a fixed id entry, parseData reads
 * back only the flag, and getContent turns the flag into display text.
 */
package com.obnelix.im;

import com.alibaba.fastjson.JSONObject;

/**
 * 打招呼
 */

public class GreetAchment extends CustomAttachment {


    private String flag;

    public GreetAchment() {
        super(CustomAttachmentType.CANCELLIKE);
    }

    public GreetAchment(String flag) {
        this();
        this.flag = flag;
    }

    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put("flag", this.flag);
        data.put("id", "8");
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
        // "0".hashCode() is 48 and equals confirms the match, so flag "0" returns the fixed
        // phrase. For example, flag "1" hashes to 49, misses the case and returns an empty string.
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
