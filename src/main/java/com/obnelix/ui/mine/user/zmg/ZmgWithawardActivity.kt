/*
 * Lets the user withdraw from a reward balance. On every resume, getMyCash fetches the balance,
 * shows it in mTvPrice and keeps the response in cash. A text watcher on the amount field checks
 * the typed value against that displayed balance and switches the save button and the tip text on
 * or off. Tapping save shows a loading dialog and sends the raw field text to withdrawCash. On
 * success, the wx_service value from the last balance response is copied to the clipboard and the
 * server message is shown as a toast.
 */
package com.obnelix.ui.mine.user.zmg

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.obnelix.R
import com.obnelix.provider.UserServiceProvider
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.base.activity.WebH5Activity
import com.obtalio.tbcommon.base.entity.BaseEntity
import com.obtalio.tbcommon.net.BaseResultObserver
import com.obtalio.tbcommon.utils.ClipboardUtils
import java.math.BigDecimal

class ZmgWithawardActivity : BaseActionBarActivity() {
    /**
     * Holds the last successful balance response and stays null until getMyCash succeeds;
     * withdrawCash reads it to get the text it copies to the clipboard.
     */
    var cash: MyCash?=null
    override fun initView(savedInstanceState: Bundle?) {
        findViewById<FrameLayout>(R.id.mLayoutBack)?.setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.tv_right).setOnClickListener {
            WebH5Activity.start(this,"提现注意事项","https://www.app-host.example/webview-pages/incomerule.html")
        }
        findViewById<EditText>(R.id.mEtPrice).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(
                text: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Empty input hides the tip and enables save. Non-empty input is accepted only when it
            // is a positive whole hundred that is not above the balance shown in mTvPrice.
            override fun afterTextChanged(s: Editable) {
                if (s.isNotEmpty()) {
                    val chuzhi = BigDecimal(findViewById<TextView>(R.id.mTvPrice).text.toString())
                    val et = BigDecimal(s.toString())
                    // only whole hundreds are accepted
                    if (et.toInt()/100 >0 && et.toInt()%100==0) {
                        // Example: with a balance of 250, an input of 300 shows the over-balance
                        // tip and disables save, while 200 hides the tip and enables it.
                        if (et.toInt() > chuzhi.toInt()) {
                            findViewById<TextView>(R.id.mTvTips).text = "输入金额超过奖励余额"
                            findViewById<TextView>(R.id.mTvTips).visibility = View.VISIBLE
                            // isSelected drives the button's selected state and isClickable stops
                            // taps, so every branch sets both of them.
                            findViewById<TextView>(R.id.mTvSave).isSelected = false
                            findViewById<TextView>(R.id.mTvSave).isClickable = false
                        } else {
                            findViewById<TextView>(R.id.mTvTips).visibility = View.GONE
                            findViewById<TextView>(R.id.mTvSave).isSelected = true
                            findViewById<TextView>(R.id.mTvSave).isClickable = true
                        }
                    } else {
                        findViewById<TextView>(R.id.mTvTips).text = "输入金额非整百数额"
                        findViewById<TextView>(R.id.mTvSave).isSelected = false
                        findViewById<TextView>(R.id.mTvSave).isClickable = false
                        findViewById<TextView>(R.id.mTvTips).visibility = View.VISIBLE
                    }
                } else {
                    findViewById<TextView>(R.id.mTvTips).visibility = View.GONE
                    findViewById<TextView>(R.id.mTvSave).isSelected = true
                    findViewById<TextView>(R.id.mTvSave).isClickable = true
                }
            }

        })
        findViewById<TextView>(R.id.mTvSave).setOnClickListener {
            // withdrawCash's completion callback dismisses this dialog whatever the result is.
            showLoadDialog()
            withdrawCash()
        }
    }

    /**
     * Fetching again on every resume keeps the displayed balance current when the user comes back
     * from another screen.
     */
    override fun onResume() {
        super.onResume()
        getMyCash()
    }

    private fun getMyCash() {
        requestHttpData(
            "getMyCash",
           getProvider(UserServiceProvider::class.java)!!.getMyCash(),
            object : BaseResultObserver<MyCash>() {
                override fun onRequestComplete(result: MyCash?) {
                    if (result?.isReqSuccess() == true) {
                        result.data .let {
                            // The TextView gets the cash field of the response data, which may be
                            // null.
                            findViewById<TextView>(R.id.mTvPrice).text =
                               it?.cash
                            cash = result.data
                        }
                    }
                }
            }
        )
    }

    override fun initData() {

    }

    private fun withdrawCash() {
        // The amount is read when save is tapped and is sent exactly as typed.
        val et = findViewById<EditText>(R.id.mEtPrice).text.toString()
        requestHttpData(
            "withdrawCash ",
            getProvider(UserServiceProvider::class.java)!!.withdrawCash(et),
            object : BaseResultObserver<BaseEntity>() {
                override fun onRequestComplete(result: BaseEntity?) {
                    dismissLoadDialog()
                    if (result?.isReqSuccess() == true) {
                        // This copy happens only after a successful withdrawal; if cash has not
                        // loaded yet, null is passed.
                        ClipboardUtils.copyStrToClipboard(this@ZmgWithawardActivity,cash?.wx_service)
                        showToast(result.msg)
                    }
                }
            }
        )
    }

    companion object {
        fun start(context: Activity?) {
            context?.let {
                context.startActivity(
                    Intent(context, ZmgWithawardActivity::class.java)
                )
            }
        }
    }

    override fun setContentLayoutId(): Int {
        return R.layout.activity_zmg_withdraw
    }
}
