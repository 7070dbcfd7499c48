/*
 * Handles the share popup's items for another user's profile, routing each choice back to the
 * activity: report opens ReportActivity for that user, and copy puts the share link on the
 * clipboard. Blacklisting asks for confirmation before calling the activity.
 */
package com.obnelix.ui.dynamic.people

import com.obnelix.dialog.CommonDialog2
import com.obnelix.popup.DynamicDetailSharePopup
import com.obnelix.ui.dynamic.report.ReportActivity
import com.obtalio.tbcommon.utils.ClipboardUtils

class ShareItemClickListener(
    private val activity: OtherPeopleInfoNewActivity,
    private val shareLink: String,
) : DynamicDetailSharePopup.OnItemClickListener {
    override fun onCollect() {

    }

    override fun onReport() {
        //举报
        ReportActivity.start(activity, activity.mUserId, true)
    }

    override fun onDelete() {
    }

    override fun onSaveImg() {
        // OtherPeopleInfoHbActivity opens only once the profile entity has loaded.
        activity.mOtherPeopleInfoDataEntity?.let {
            OtherPeopleInfoHbActivity.start(activity, it)
        }
    }

    override fun onCopy() {
        ClipboardUtils.copyStrToClipboard(activity, shareLink)
        activity.showToast("复制成功")
    }

    override fun onBlackList() {
        CommonDialog2(activity,
            "用户拉黑",
            "拉黑后，对方将无法访问、认识一下、写情书，也无法给你发消息。可以在【设置—黑名单】中取消",
            "",
            "确认",
            BlackListConfirmAction(activity),
            BlackListCancelAction).show()
    }

}
