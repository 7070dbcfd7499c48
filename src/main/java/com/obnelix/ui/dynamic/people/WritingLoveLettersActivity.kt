/*
 * An activity screen where the user writes a text of up to 500 characters to another user and
 * sends it to the server, either as a new letter or as a reply when a non-empty parent id is
 * passed. Sending is gated by canSend: replies always allow it, while new letters take it from the
 * server flag returned by check, which runs again in onResume. When canSend is false, pressing
 * send opens an exchange dialog built from the plan stored by getYydPopup, and a successful
 * exchange sets canSend and posts UpdateUserInfoEvent. After a successful send, a dialog shows the
 * server message and its button closes the screen.
 */
package com.obnelix.ui.dynamic.people

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MotionEvent
import com.hjq.toast.ToastUtils
import com.obnelix.R
import com.obnelix.dialog.CommonDialog
import com.obnelix.dialog.UserYydUseDialogNew
import com.obnelix.dialog.VipBuyInfoDialog
import com.obnelix.event.UpdateUserInfoEvent
import com.obnelix.provider.UserServiceProvider
import com.obnelix.provider.VipServiceProvider
import com.obnelix.ui.mine.user.yyd.YydCheckEntity
import com.obnelix.ui.mine.user.yyd.YydUsePlansEntity
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.base.entity.BaseEntity
import com.obtalio.tbcommon.net.BaseResultObserver
import kotlinx.android.synthetic.main.activity_writing_love_letters.*
import org.greenrobot.eventbus.EventBus
import timber.log.Timber

/**
 * @description: 写情书页面
 */
class WritingLoveLettersActivity : BaseActionBarActivity() {
    /**
     * Starts false, so a new letter cannot be sent until check or a successful exchange sets it; a
     * reply sets it to true without asking the server.
     */
    private var canSend: Boolean = false
    private var vipBuyInfoDialog: VipBuyInfoDialog? = null

    companion object {
        /**
         * Returns silently when context is null. The extra keys must match the ones initData
         * reads, and an empty parent_id opens the screen for a new letter rather than a reply.
         */
        fun start(context: Context?, userId: String, parent_id: String) {
            if (context == null) return
            val starter = Intent(context, WritingLoveLettersActivity::class.java)
            starter.putExtra("userId", userId)
            starter.putExtra("parent_id", parent_id)
            context.startActivity(starter)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        createActionBar().setLeftBack()
        // Returning true consumes every touch, so sending happens only here. Press dims the button
        // to 0.6, release restores full opacity and attempts a send, and cancel only restores opacity.
        mLayoutSend?.setOnTouchListener { _, event ->
            Timber.e("event.action = ${event.action}")
            when (event.action) {
                MotionEvent.ACTION_DOWN -> { mLayoutSend.alpha = 0.6F }
                MotionEvent.ACTION_UP -> {
                    mLayoutSend.alpha = 1F
                    writingLoveLetterData()
                }
                MotionEvent.ACTION_CANCEL -> { mLayoutSend.alpha = 1F }
            }
            true
        }

        mEtContent.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Calling setText with the first 500 characters runs afterTextChanged again, which
                // then takes the else branch and shows 500/500. setSelection(500) moves the cursor
                // to the end. For example, pasting text that makes 520 characters keeps only the
                // first 500.
                if (s!!.length > 500) {
                    ToastUtils.show("不能超过500个字符")
                    mEtContent.setText(s.toString().subSequence(0, 500))
                    mEtContent.setSelection(500)
                    mTvCount.text = "500/500"
                } else {
                    mTvCount.text = "${s.length}/500"
                }
            }
        })
        vipBuyInfoDialog = VipBuyInfoDialog(this)
    }

    private var mUserId: String = ""
    private var parentId: String = ""
    override fun initData() {
        mUserId = intent.getStringExtra("userId") ?: ""
        parentId = intent.getStringExtra("parent_id") ?: ""
        // A non-empty parent id marks a reply, which can always be sent; otherwise the server
        // decides through check.
        if (!TextUtils.isEmpty(parentId)) {
            setTitleContent("回复TA")
            canSend = true
        } else {
            setTitleContent("写情书")
            check()
        }
        // The exchange plan is fetched in both modes, so it is ready if the send attempt is
        // refused.
        getYydPopup()
    }

    /**
     * Re-evaluates canSend each time the screen returns to the foreground, so the server flag
     * stays current for new letters.
     */
    override fun onResume() {
        super.onResume()
        if (!TextUtils.isEmpty(parentId)) {
            canSend = true
        } else {
            check()
        }
    }

    private fun writingLoveLetterData() {
        val contentStr = mEtContent?.text?.toString()?.trim()
        // The content is trimmed first, so input made only of whitespace counts as empty.
        if (TextUtils.isEmpty(contentStr)) {
            showToast("请输入内容")
            return
        }
        // The count and price come from the plan stored by getYydPopup. Confirming only performs
        // the exchange; this return ends the attempt, so the user has to press send again
        // afterwards.
        if (!canSend) {
            UserYydUseDialogNew(this,
                "使用又又豆兑换写情书次数",
                "开通会员可每日可情书",
                "写情书",
                "立即兑换",
                "${yydUsePlansEntity?.no}次",
                yydUsePlansEntity?.unit_price
            ) {
                yydExchange(yydUsePlansEntity?.no.toString())
            }.show()
            return
        }
        showLoadDialog()
        requestHttpData(
            "writingLoveLetterData",
            getProvider(UserServiceProvider::class.java).writingLoveLetterData(
                mUserId,
                parentId,
                contentStr!!
            ),
            object : BaseResultObserver<BaseEntity>() {
                override fun onRequestComplete(result: BaseEntity?) {
                    dismissLoadDialog()
                    result?.let {
                        // Only a successful response opens the dialog; otherwise this callback
                        // does nothing beyond dismissing the loading dialog.
                        if (it.isReqSuccess) {
                            CommonDialog(this@WritingLoveLettersActivity)
                                .setMessage(it.msg)
                                .setLeftBtnColor(R.color.colorGreen)
                                .setLeftBtn("确定") {
                                    it.dismiss()
                                    finish()
                                }
                                .show()
                        }
                    }
                }
            })
    }

    private var yydUsePlansEntity: YydUsePlansEntity? = null
    private fun getYydPopup() {
        requestHttpData(
            "getYydPopup",
            getProvider(VipServiceProvider::class.java).getYydPopup(),
            object : BaseResultObserver<YydUsePlansEntity>(false, false) {
                override fun onRequestComplete(result: YydUsePlansEntity?) {
                    result?.let {
                        if (it.isReqSuccess) {
                            // Only the loveLetter plan from the response is kept, and it supplies
                            // the count and unit price shown in the exchange dialog.
                            yydUsePlansEntity = result?.data?.loveLetter
                        }
                    }
                }
            }
        )
    }

    private fun yydExchange(no: String) {
        showLoadDialog()
        requestHttpData(
            "yydExchange",
            getProvider(VipServiceProvider::class.java).yydExchange("4", no, "0"),
            object : BaseResultObserver<BaseEntity>(false, false) {
                override fun onRequestComplete(result: BaseEntity?) {
                    dismissLoadDialog()
                    if (result != null && result.isReqSuccess) {
                        // Enables sending locally without running check again, and the event lets
                        // subscribers refresh the user's data after the exchange.
                        canSend = true
                        showToast("兑换成功")
                        EventBus.getDefault().post(UpdateUserInfoEvent())
                    } else {
                        showToast(result?.msg)
                    }
                }
            }
        )
    }

    /**
     * 校验写情书
     */
    private fun check() {
        requestHttpData(
            "check",
            getProvider(VipServiceProvider::class.java).yydCheck("4"),
            object : BaseResultObserver<YydCheckEntity>(false, false) {
                override fun onRequestComplete(result: YydCheckEntity?) {
                    dismissLoadDialog()
                    if (result != null && result.isReqSuccess) {
                        // A null or failed response leaves canSend unchanged, so a new letter
                        // stays blocked until a later check or exchange succeeds.
                        canSend = result.data?.flag!!
                    }
                }
            }
        )
    }

    override fun setContentLayoutId(): Int {
        return R.layout.activity_writing_love_letters
    }
}
