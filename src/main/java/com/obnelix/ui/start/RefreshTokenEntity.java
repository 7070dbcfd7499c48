/*
 * Carries one string field, token, as its whole payload.
 */
package com.obnelix.ui.start;

import com.obtalio.tbcommon.base.entity.CommonEntity;

public class RefreshTokenEntity extends CommonEntity<RefreshTokenEntity> {

    public String token;
}
