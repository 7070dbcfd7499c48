/*
 * One field of a fill-in template. getItemType turns the field's type text into a list view type.
 */
package com.obnelix.ui.main;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * 填写资料模板
 */
public class ZhzyTemplateEntity implements MultiItemEntity {
    /**
     * These are the view type codes; any type other than input, textarea or image gets 0.
     */
    public static final int INPUT = 1;
    public static final int TEXTAREA = 2;
    public static final int IMAGE = 3;

//    type 可选值：input,textarea,image

    /**
     * type : input
     * title :
     * content : 基本信息
     * key : basic_info
     * value :
     * require : 0
     * limit : 0
     */

    public String key;
    public String require;
    public String type;
    public String content;
    public String value;
    //    限制数量
    public int limit;
    public List<String> images;

    @Override
    public int getItemType() {
        // type must be non-null, because a switch on a null String throws NullPointerException.
        // For example, "textarea" gives 2 and "video" gives 0.
        switch (type) {
            case "input":
                return INPUT;
            case "textarea":
                return TEXTAREA;
            case "image":
                return IMAGE;
            default:
                return 0;
        }
    }
}
