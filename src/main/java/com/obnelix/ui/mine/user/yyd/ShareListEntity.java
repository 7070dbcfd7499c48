/*
 * Groups share content, a list of rule rows and a list of users under one record; each rule row
 * holds three int amounts.
 */
package com.obnelix.ui.mine.user.yyd;

import com.google.gson.annotations.SerializedName;
import com.obtalio.tbcommon.base.entity.CommonEntity;

import java.util.List;

public class ShareListEntity extends CommonEntity<ShareListEntity> {

    public share share;
    public List<rules> rules;
    /**
     * Gson fills this field from the JSON key list; without the annotation it would look for a key
     * named user.
     */
    @SerializedName("list")
    public List<ShareUserEntity> user;

    public class share {

        public String url;
        public String title;
        public String desc;
        public String image;
        public String remind_url;
        public String remind_title;
        public String remind_desc;
        public String remind_image;
    }

    /**
     * Each rule row pairs num with the reg_yyd and info_yyd amounts.
     */
    public class rules {

        public int num;
        public int reg_yyd;
        public int info_yyd;
    }
}
