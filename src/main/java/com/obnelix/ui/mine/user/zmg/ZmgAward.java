/*
 * One user's award summary with identity, avatar, a total, and seven Cash entries, one per award
 * source, each with its own amount, type, name and datetime.
 */
package com.obnelix.ui.mine.user.zmg;

import com.obtalio.tbcommon.base.entity.CommonEntity;

import java.util.List;

public class ZmgAward extends CommonEntity<List<ZmgAward>> {
    public String user_id;
    public String nickname;
    /**
     * 头像
     */
    public String avatar;
    /**
     * 累计获得
     */
    public String total;
    /**
     * 注册认证
     */
    public Cash zlrz;
    /**
     * 周五人员到场
     */
    public Cash zyrz;
    /**
     * 缘语答任务通过
     */
    public Cash rwtg;
    /**
     * 集赞榜单
     */
    public Cash zjbm;
    /**
     * 参加表哥活动
     */
    public Cash cjbg;
    /**
     * 缘语答充值奖励
     */
    public Cash yydcz;
    /**
     * 会员充值奖励
     */
    public Cash hycz;
    /**
     * 自定义属性
     */
    public boolean isExpand;


    /**
     * Shared shape for every award source entry; cash and datetime are strings, so callers must
     * parse them before arithmetic or date comparison.
     */
    public class Cash {
        public String cash;
        public String type;
        public String name;
        public String datetime;
    }
}
