/*
 * Observer for the share-binding request from getShareId(); it ignores the result.
 */
package com.obnelix.ui.account

import com.obtalio.tbcommon.base.entity.BaseEntity
import com.obtalio.tbcommon.net.BaseResultObserver

class PsdLoginBindUserObserver : BaseResultObserver<BaseEntity>() {
    override fun onRequestComplete(mEntity: BaseEntity?) {
    }
}
