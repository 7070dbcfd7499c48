/*
 * Describes one profile-completion item, with CommonEntity typed to a List of this class; every
 * field is a String, including complete_rate, ratio and status.
 */
package com.obnelix.ui.mine.perfect;

import com.obtalio.tbcommon.base.entity.CommonEntity;

import java.util.List;

/**
 * 完善资料对象
 */
public class PerfectUserDataEntity extends CommonEntity<List<PerfectUserDataEntity>> {
    public String complete_rate;
    public String description;
    public String icon;
    public String id;
    public String name;
    public String ratio;
    public String status;
}
