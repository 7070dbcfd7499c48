/*
 * Updates the cached VIP privilege flag from the VIP request made after IM login.
 */
package com.obnelix.ui.account

import android.text.TextUtils

import com.obnelix.ui.vip.VipDataEntity
import com.obnelix.utils.CacheDataUtils
import com.obtalio.tbcommon.net.BaseResultObserver

class PsdLoginVipObserver : BaseResultObserver<VipDataEntity>() {
    override fun onRequestComplete(mEntity: VipDataEntity?) {
        // On success the flag is reset to false and set true only when status equals "1"; a failed
        // or null response keeps the earlier value.
        if (mEntity?.isReqSuccess() == true) {
            CacheDataUtils.vipPrivilege = false
            val vipData = mEntity.data
            if (vipData != null && TextUtils.equals(vipData.status, "1")) {
                CacheDataUtils.vipPrivilege = true
            }
        }
    }
}
