/*
 * Runs one profile step that collects the user's height and weight. Two text watchers keep a
 * status indicator per field and the next button's image in step with whether the fields hold
 * text. Tapping next checks both values again, sends them to the user-data update call, and opens
 * the nickname step on a successful reply. The screen closes itself when a UserInfoCompleteEvent
 * reaches it on the main thread.
 */
package com.obnelix.ui.mine.user.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.ArrayMap
import com.obnelix.R
import com.obnelix.event.UserInfoCompleteEvent
import com.obnelix.provider.UserServiceProvider
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.base.entity.BaseEntity
import com.obtalio.tbcommon.net.BaseResultObserver
import kotlinx.android.synthetic.main.activity_profile_height.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ProfileHeightActivity : BaseActionBarActivity() {


    companion object {

        /**
         * A null context does nothing, so callers get no error and no screen.
         */
        fun start(context: Context?) {
            if (context != null) {
                val intent = Intent(context, ProfileHeightActivity::class.java)
                context.startActivity(intent)
            }
        }

    }

    override fun setContentLayoutId() = R.layout.activity_profile_height

    override fun initView(savedInstanceState: Bundle?) {
        // The button stays clickable while its image shows the disabled state, so
        // updateHeightWeight does its own emptiness checks.
        mIvNext?.setOnClickListener { updateHeightWeight() }

        mEtHeight?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // This tests the untrimmed text, but setNextStatus trims. With " " typed, the
            // indicator turns to the true background while the next image stays on
            // icon_profile_next_false.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (TextUtils.isEmpty(s)) {
                    mIvHeightStatus?.setBackgroundResource(R.drawable.shape_profile_false_bg)
                } else {
                    mIvHeightStatus?.setBackgroundResource(R.drawable.shape_profile_true_bg)
                }
                setNextStatus()
            }

        })

        mEtWeight?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (TextUtils.isEmpty(s)) {
                    mIvWeightStatus?.setBackgroundResource(R.drawable.shape_profile_false_bg)
                } else {
                    mIvWeightStatus?.setBackgroundResource(R.drawable.shape_profile_true_bg)
                }
                setNextStatus()
            }

        })


    }

    /**
     * Both fields are re-read after either one changes, so each watcher only sets its own
     * indicator.
     */
    private fun setNextStatus() {
        val height = mEtHeight?.text?.toString()?.trim()
        val weight = mEtWeight?.text?.toString()?.trim()

        if (TextUtils.isEmpty(height) || TextUtils.isEmpty(weight)) {
            mIvNext?.setImageResource(R.mipmap.icon_profile_next_false)
        } else {
            mIvNext?.setImageResource(R.drawable.selector_profile_next)
        }
    }

    override fun initData() {
        createActionBar().setLeftBack()
    }

    /**
     * Height is checked before weight, and the method stops at the first empty one with a toast.
     * Neither value is checked as a number.
     */
    private fun updateHeightWeight() {
        val height = mEtHeight?.text?.toString()?.trim()
        if (TextUtils.isEmpty(height)) {
            showToast("请输您的入身高")
            return
        }

        val weight = mEtWeight?.text?.toString()?.trim()
        if (TextUtils.isEmpty(weight)) {
            showToast("请输入您的体重")
            return
        }

        showLoadDialog()
        // The trimmed strings are sent as they are, under the keys "height" and "weight".
        val params = ArrayMap<String, Any?>()
        params["height"] = height
        params["weight"] = weight

        val observable =
            getProvider(UserServiceProvider::class.java).updateUserData(params)
        requestHttpData(
            "updateHeightWeight",
            observable,
            object : BaseResultObserver<BaseEntity?>() {
                // The loading dialog is closed for any result. Only a non-null result with
                // isReqSuccess moves on, so a failed update keeps this screen open for another
                // try.
                override fun onRequestComplete(result: BaseEntity?) {
                    dismissLoadDialog()
                    if (result != null && result.isReqSuccess) {
                        ProfileNickNameActivity.start(this@ProfileHeightActivity)
                    }
                }
            })
    }


    /**
     * When the event is delivered, the screen finishes instead of staying in the back stack.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserInfoCompleteEvent(event: UserInfoCompleteEvent) {
        finish()
    }

}
