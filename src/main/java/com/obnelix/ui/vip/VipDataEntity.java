/*
 * Describes a membership: plan name, status with its text, open and maturity times, plan and level
 * ids, and level display strings.
 */
package com.obnelix.ui.vip;

import com.obtalio.tbcommon.base.entity.CommonEntity;

public class VipDataEntity extends CommonEntity<VipDataEntity>{

    public String plan_name;
    public String status;
    public String status_text;
    public String open_time;
    public String maturity_time;
    public String member_plan_id;
    public String member_level_id;
    public String level_name;
    public String level_icon;
    public String level_avatar_mark;
}
