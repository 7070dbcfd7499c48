/*
 * Groups the users listed under one time string, with CommonEntity typed to a List of these
 * groups.
 */
package com.obnelix.ui.mine.look;

import com.obtalio.tbcommon.base.entity.CommonEntity;

import java.util.List;

/**
 * 喜欢我的
 */
public class LikeEntity extends CommonEntity<List<LikeEntity>> {
    public String time;
    public List<LikeNoTimeEntity> users;

}
