/*
 * A mission item with id, title, description, a coded condition with its own text form, and a
 * status, all strings.
 */
package com.obnelix.ui.mine.user.yyd;

import com.obtalio.tbcommon.base.entity.CommonEntity;

import java.util.List;

public class YydMissionEntity extends CommonEntity<List<YydMissionEntity>> {
    public String id;
    public String title;
    public String description;
    /**
     * 0已领取 1未领取 2未完成
     */
    public String condition;
    public String condition_str;
    public String status;
}
