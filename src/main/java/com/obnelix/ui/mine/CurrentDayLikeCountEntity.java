/*
 * Holds two integer counts, be_browse_count and be_like_count, on a CommonEntity typed with this
 * class itself.
 */
package com.obnelix.ui.mine;

import com.obtalio.tbcommon.base.entity.CommonEntity;

/**
 * 今日被浏览以及被喜欢的数量
 */
public class CurrentDayLikeCountEntity extends CommonEntity<CurrentDayLikeCountEntity> {
    public int be_browse_count;
    public int be_like_count;
}
