package com.obnelix.ui.message;

import com.obtalio.tbcommon.base.entity.CommonEntity;

/**
 * POST user/isLikeEachOther: whether the two users like each other, which decides if the chat may
 * send.
 */
public class UserSuperLikeEntity extends CommonEntity<UserSuperLikeEntity> {

    /**
     * "1" = they like each other.
     */
    public String like_eachother;
}
