/*
 * Callback taking an agreement flag: saves it under "isSelfAgree", shows the activity's loading
 * dialog, then submits its parameter map.
 */
package com.obnelix.ui.mine.user.profile

import com.obtalio.tbcommon.utils.SPUtils

internal class ProfileBaseUserTwoStepNewActivityNext1(val activity: ProfileBaseUserTwoStepNewActivity) :
    (Boolean) -> Unit {
    override fun invoke(agree: Boolean) {
        SPUtils.saveBoolean("isSelfAgree", agree)
        activity.showLoadDialog()
        activity.submitUserData(activity.mUserParams)
    }
}
