/*
 * One withdrawal record with a string id, cash amount and time.
 */
package com.obnelix.ui.mine.user.zmg;

import com.obtalio.tbcommon.base.entity.CommonEntity;

import java.util.List;

public class ZmgWithdraw extends CommonEntity<List<ZmgWithdraw>> {
    public String id;
    public String cash;
    /**
     * 提现时间
     */
    public String time;
}
