package com.obtalio.tbcommon.net;

import com.obtalio.tbcommon.base.entity.BaseEntity;

/**
 * For fire-and-forget requests: the result is not used, but failures are still toasted by
 * BaseResultObserver.
 */
public class DefaultResultObserver extends BaseResultObserver<BaseEntity> {

    public DefaultResultObserver() {
    }

    @Override
    protected void onRequestComplete(BaseEntity value) {
    }
}
