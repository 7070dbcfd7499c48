package com.obnelix.ui.message.notify;

import com.google.gson.annotations.SerializedName;
import com.obtalio.tbcommon.base.entity.CommonEntity;

import java.io.Serializable;
import java.util.List;

/**
 * 系统消息 (GET notification/v2): the whole list, no paging.
 */
public class SystemMessageEntity extends CommonEntity<List<SystemMessageEntity>> {

    public String title;
    public String cover;
    public String url;
    public String created_at;
    /**
     * "extends" is a Java keyword, so the field takes another name.
     */
    @SerializedName("extends")
    public ExtendsEntity extendsEntity;

    public static class ExtendsEntity implements Serializable {
        /**
         * "1" = tapping the message opens url in the web page.
         */
        public String type;
    }
}
