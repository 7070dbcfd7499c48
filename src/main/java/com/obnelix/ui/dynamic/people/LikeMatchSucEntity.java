/*
 * Response payload carrying only the like_eachother value, kept as text.
 */
package com.obnelix.ui.dynamic.people;

import com.obtalio.tbcommon.base.entity.CommonEntity;

public class LikeMatchSucEntity extends CommonEntity<LikeMatchSucEntity> {
    public String like_eachother;
}
