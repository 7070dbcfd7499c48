/*
 * One feed post with its author's profile details, counters, images and topics, nearly all as
 * strings; topics reuses TopicsListEntity records.
 */
package com.obnelix.ui.square;

import com.obtalio.tbcommon.base.entity.CommonEntity;

import java.util.List;

public class DynamicListEntity extends CommonEntity<List<DynamicListEntity>> {

    public String type;
    public String user_id;
    public String category;
    public String is_like;
    public String is_collect;
    public String id;
    public String title;
    public String publish_time;
    public String status;
    /**
     * Counters such as browse_num and like_num are strings, so parse them before any arithmetic or
     * comparison.
     */
    public String browse_num;
    public String collect_num;
    public String like_num;
    public String share_num;
    public String comment_num;
    public String be_report_num;
    public String flag;
    public String content;
    public String is_delete;
    public String type_text;
    public String status_text;
    public String address_text;
    public String username;
    public String nickname;
    public String avatar;
    public String profession_name;
    public String identity_status_text;
    public String information_status_text;
    public List<String> images;
    public List<TopicsListEntity> topics;
    /**
     * age is an int, unlike the string counters above, so it reads 0 when absent.
     */
    public int age;

    /**
     * Both display flags default to false when not assigned.
     */
    public boolean isExtra;//是否背景图片
    public boolean showLikeGif;//是否显示点赞动画

    public String new_user;//用'会员'标识用户
    public String identity_status;//0 待认证 1已认证 4认证失败
    public String province_text;
    public String city;

    public String address;
    public String information_status;//0私密 1公开
}
