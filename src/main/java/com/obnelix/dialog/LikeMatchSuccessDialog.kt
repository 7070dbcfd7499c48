/*
 * Match-success dialog that shows both avatars and a pair message and lets the user send a first
 * text to the matched user through the NIM message service. A dialog-level flag records whether
 * that send succeeded. The dismiss listener reads it and, when no message went out, creates an
 * empty P2P recent contact for the matched id instead. Close and cancel just dismiss, so they
 * always take that empty-contact path.
 */
package com.obnelix.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.obnelix.R
import com.obnelix.ui.dynamic.people.OtherPeopleInfoDataEntity
import com.obnelix.utils.CacheDataUtils
import com.obnelix.weight.AvatarImageView
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.obtalio.tbcommon.utils.ToastUtils
import com.umeng.analytics.MobclickAgent

class LikeMatchSuccessDialog(private val activity: Activity,
                             private val mEntity: OtherPeopleInfoDataEntity?) : Dialog(activity, R.style.CommonDialogStyle) {
    /**
     * Set true only in the send success callback, before dismiss, so the dismiss listener sees it.
     */
    private var hasSendData = false

    init {
        initView()

        setCanceledOnTouchOutside(false)

        setCancelable(false)

        val params = window?.attributes

        params?.width  = ViewGroup.LayoutParams.WRAP_CONTENT

        params?.height = ViewGroup.LayoutParams.WRAP_CONTENT

        window?.attributes = params

        setOnDismissListener {
            if(!hasSendData){
                // Registers the matched id as a P2P recent contact with no message, passing 0, the
                // current time and true as the remaining arguments.
                NIMClient.getService(MsgService::class.java).createEmptyRecentContact(mEntity?.id,SessionTypeEnum.P2P,0,System.currentTimeMillis(),true)
            }
        }
    }

    private fun initView() {
        val view = activity.layoutInflater.inflate(R.layout.dialog_like_match_success,null,false)

        setContentView(view)

        view.findViewById<ImageView>(R.id.mIvClose).setOnClickListener {
            MobclickAgent.onEvent(context,"home_user_NosayHello")
            dismiss()
        }

        // A missing avatar on either side falls back to an empty path.
        findViewById<AvatarImageView>(R.id.mIvAvatar1).setAvatarPath(CacheDataUtils.getUserInfoData()?.avatar?:"")
        findViewById<AvatarImageView>(R.id.mIvAvatar2).setAvatarPath(mEntity?.avatar?:"")

        val nickname = "<font color=\"#A7A7A7\">你</font> 与 <font color=\"#A7A7A7\">${mEntity?.nickname}</font> 配对成功"

        // Html.FROM_HTML_MODE_COMPACT needs API 24; older versions use the single-argument
        // fromHtml overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            findViewById<TextView>(R.id.mTvNickname).text = Html.fromHtml(nickname, Html.FROM_HTML_MODE_COMPACT)
        }else{
          findViewById<TextView>(R.id.mTvNickname).text = Html.fromHtml(nickname)

        }


        view.findViewById<TextView>(R.id.mTvSend).setOnClickListener {
            MobclickAgent.onEvent(context,"home_user_sayHello")
            send(view)
        }

        view.findViewById<TextView>(R.id.mTvCancel).setOnClickListener {
            dismiss()

        }

    }

    private fun send(view: View) {
        val content = view.findViewById<EditText>(R.id.mEtContent).text.toString()

        // Empty input shows a toast and returns without sending, leaving the dialog open.
        if(TextUtils.isEmpty(content)){
            ToastUtils.makeText("请输入内容")

            return
        }

        val message = MessageBuilder.createTextMessage(mEntity?.id, SessionTypeEnum.P2P,content)

        // The failure and exception callbacks only show a toast, so the dialog stays open and the
        // typed text stays in the field for another try.
        NIMClient.getService(MsgService::class.java).sendMessage(message,false).setCallback(object : RequestCallback<Void>{
            override fun onSuccess(p0: Void?) {
                ToastUtils.makeText("发送成功")

                view.findViewById<EditText>(R.id.mEtContent).setText("")

                hasSendData = true

                dismiss()
            }

            override fun onFailed(p0: Int) {
                ToastUtils.makeText("发送失败")
                hasSendData = false


            }

            override fun onException(p0: Throwable?) {
                ToastUtils.makeText("发送异常")
                hasSendData = false

            }

        })

    }


}
