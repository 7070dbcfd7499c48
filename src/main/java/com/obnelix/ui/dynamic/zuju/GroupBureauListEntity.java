/*
 * Summary record for one list item: title, cover, address, act_time, capacity counters and joined
 * users. Its CommonEntity type argument is a list of this class.
 */
package com.obnelix.ui.dynamic.zuju;

import com.obtalio.tbcommon.base.entity.CommonEntity;

import java.io.Serializable;
import java.util.List;

public class GroupBureauListEntity extends CommonEntity<List<GroupBureauListEntity>> {

    public String id;
    public String title;
    public String cover;
    public String address;
    public String act_time;
    public int max_num;
    public int join_num;
    public List<JoinUserEntity> users;

    /**
     * This class has its own copy of the joined-user type, separate from the one in the detail
     * class.
     */
    public static class JoinUserEntity implements Serializable {
        public String is_captain;
        public String id;
        public String avatar;
    }
}
