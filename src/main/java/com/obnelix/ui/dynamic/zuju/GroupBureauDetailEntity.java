/*
 * Detail record with title, cover, address, act_time, capacity counters, money amounts, a
 * deadline, photos and joined users. Its CommonEntity type argument is this class itself, while
 * GroupBureauListEntity uses a list.
 */
package com.obnelix.ui.dynamic.zuju;

import com.obtalio.tbcommon.base.entity.CommonEntity;

import java.io.Serializable;
import java.util.List;

public class GroupBureauDetailEntity extends CommonEntity<GroupBureauDetailEntity> {

    public String id;
    public String tid;
    public String title;
    public String cover;
    public String address;
    public String act_time;
    public int max_num;
    public int join_num;
    public String content;
    public String payment;
    public String remark;
    public float ticket;
    public float total;
    public String deadline;
    public String combo_title;
    /**
     * is_join and join_status are strings, not booleans, so callers compare text values.
     */
    public String is_join;
    public String join_status;
    public List<String> photos;
    public List<JoinUserEntity> users;

    /**
     * Declared apart from GroupBureauListEntity.JoinUserEntity even though the fields match, so
     * the two types are not interchangeable.
     */
    public static class JoinUserEntity implements Serializable {
        public String is_captain;
        public String id;
        public String avatar;
    }
}
