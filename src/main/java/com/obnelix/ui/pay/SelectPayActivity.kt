/*
 * Lets the user choose WeChat or Alipay to pay for a plan, then runs that payment. The start
 * helper puts the plan type, plan id, price, info text and buy type into the intent, and initView
 * reads them back into fields and views. Tapping a method row sets mPayType, and the pay button
 * branches on it. Each branch first asks PayServiceProvider for a server-side order, then passes
 * that order's pay_json to the matching payment SDK. A confirmed payment ends with PaySucEvent
 * carrying mBuyType plus UpdateUserInfoEvent: Alipay posts them itself, and WeChat posts them when
 * a WXPaySucEvent arrives.
 */
package com.obnelix.ui.pay

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.alipay.sdk.app.PayTask
import com.obnelix.Apps
import com.obnelix.R
import com.obnelix.event.PaySucEvent
import com.obnelix.event.UpdateUserInfoEvent
import com.obnelix.event.WXPaySucEvent
import com.obnelix.provider.PayServiceProvider
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.net.BaseResultObserver

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import qiu.niorgai.StatusBarCompat

import timber.log.Timber

/**
 * 选择支付方式
 */
class SelectPayActivity : BaseActionBarActivity(), View.OnClickListener {
    companion object {
        /**
         * If the context is null, nothing starts. The extra keys written here must match the ones
         * initView reads.
         */
        fun start(context: Context?, type: Int, planId: String, price: String, info: String, buyType: Int) {
            if (context != null) {
                val intent = Intent(context, SelectPayActivity::class.java)
                intent.putExtra("type", type)
                intent.putExtra("info", info)
                intent.putExtra("planId", planId)
                intent.putExtra("price", price)
                intent.putExtra("buyType", buyType)
                context.startActivity(intent)
            }
        }
    }
    /**
     * Assigned in initData. wechatPay can only be reached from the pay button, which is also wired
     * in initData, so the field is set before first use.
     */
    private lateinit var api: IWXAPI

    /**
     * Holds the "type" extra. Both order requests send it as a string.
     */
    private var mType = 0
    private var planId = ""
    private var price = ""
    /**
     * payType 支付方式1支付宝2微信
     */
    private var mPayType = "2"
    /**
     * Defaults to 1 when the extra is absent. It travels in every PaySucEvent posted here.
     */
    private var mBuyType = 1
    override fun setContentLayoutId(): Int {
        return R.layout.activity_select_pay
    }

    override fun initView(savedInstanceState: Bundle?) {
        initStatusBarView()
        findViewById<FrameLayout>(R.id.mLayoutBack).setOnClickListener { onBackPressed() }
        findViewById<FrameLayout>(R.id.mLayoutWeChat)?.setOnClickListener(this)
        findViewById<FrameLayout>(R.id.mLayoutZfb)?.setOnClickListener(this)
        // Missing extras fall back to 0, "" and 1, so the later toString calls and order requests
        // never see null.
        mType = intent?.getIntExtra("type", 0) ?: 0
        planId = intent?.getStringExtra("planId") ?: ""
        price = intent?.getStringExtra("price") ?: ""
        mBuyType = intent.getIntExtra("buyType", 1)
        var info = ""
        if (intent != null) {
            info = intent?.getStringExtra("info") ?: ""
        }
        findViewById<TextView>(R.id.mTvInfo)?.setText(info)
        findViewById<TextView>(R.id.mTvPrice)?.setText(price)

    }

    private fun initStatusBarView() {
        // Sizes the placeholder view to the height StartActivity.toPage stored in Apps, so content
        // starts below the status bar.
        val layoutParams = findViewById<View>(R.id.mStatusBarView).layoutParams
        layoutParams.height = Apps.getInstance().mStatusBarViewHeight
        findViewById<View>(R.id.mStatusBarView).layoutParams = layoutParams
        // With a translucent status bar, content draws behind it, which is why the placeholder
        // above is needed. The light mode switches the status bar icons to a dark colour.
        StatusBarCompat.translucentStatusBar(this, true)
        StatusBarCompat.changeToLightStatusBar(this)
    }

    override fun initData() {
        //第一步 . 初始化，获取IWXAPI实例
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true)
        //第二步：将应用注册到微信。
        api.registerApp("YOUR_WECHAT_APP_ID")
        // Only "1" and "2" start a payment. Any other value makes the tap do nothing.
        findViewById<TextView>(R.id.mTvPay)?.setOnClickListener {
            if (mPayType == "1") {
                // alipay 前往付款

                payZfb()
            } else if (mPayType == "2") {
                // pay 支付
                payWeChat()
            }
        }
    }


    override fun onClick(v: View?) {
        // Both branches swap the two check images so only one row shows as selected. mPayType
        // follows the visible choice.
        when (v?.getId()) {
            R.id.mLayoutZfb -> {
                findViewById<ImageView>(R.id.mIvCheckWeChat)?.setImageResource(R.mipmap.icon_pay_select_false)
                findViewById<ImageView>(R.id.mIvCheckZfb)?.setImageResource(R.mipmap.icon_pay_select_true)
                mPayType = "1"
            }


            R.id.mLayoutWeChat -> {
                findViewById<ImageView>(R.id.mIvCheckWeChat)?.setImageResource(R.mipmap.icon_pay_select_true)
                findViewById<ImageView>(R.id.mIvCheckZfb)?.setImageResource(R.mipmap.icon_pay_select_false)
                mPayType = "2"
            }
        }
    }

    private fun payWeChat() {
        showLoadDialog()
        // The loading dialog opened above is closed in the callback. A null or unsuccessful result
        // gets no further feedback.
        requestHttpData("pay", getProvider(PayServiceProvider::class.java).getPayOrderData(
                mType.toString(), planId, mPayType),
                object : BaseResultObserver<PayOrderEntity>() {
                    override fun onRequestComplete(result: PayOrderEntity?) {
                        dismissLoadDialog()
                        if (result != null && result.isReqSuccess()) {
                            wechatPay(result.data?.pay_json)
                        }
                    }
                }
        )
    }

    private fun payZfb() {
        showLoadDialog()
        requestHttpData("pay", getProvider(PayServiceProvider::class.java).getPayZfbOrderData(
                mType.toString(), planId, mPayType),
                object : BaseResultObserver<PayZfbOrderEntity>() {
                    override fun onRequestComplete(result: PayZfbOrderEntity?) {
                        dismissLoadDialog()
                        if (result != null && result.isReqSuccess()) {
                            zfbPay(result.data!!.pay_json)
                        }
                    }
                }
        )
    }

    /**
     * Copies each field of the server's pay_json into a PayReq one for one, with packageX going
     * into packageValue. The outcome is not returned here; it comes back later as a WXPaySucEvent.
     */
    private fun wechatPay(payParam: PayOrderEntity.PayJsonEntity?) {
        val request: PayReq = PayReq()
        request.appId = payParam?.appid
        request.partnerId = payParam?.partnerid
        request.prepayId = payParam?.prepayid
        request.nonceStr = payParam?.noncestr
        request.timeStamp = payParam?.timestamp
        request.packageValue = payParam?.packageX
        request.sign = payParam?.sign
        request.extData = "微信支付" // optional
        api.sendReq(request)
    }

    private fun zfbPay(payInfo: String) {
        // An empty order string shows an error toast and returns before any thread is started.
        if (TextUtils.isEmpty(payInfo)) {
            showToast("支付订单异常")
            return
        }
        // payV2 blocks until the user finishes in the Alipay flow, so it runs on a new thread. The
        // true argument asks the SDK to show its loading UI.
        val runnable = Runnable {
            // 构造PayTask 对象
            val alipay = PayTask(this)
            // 调用支付接口，获取支付结果
            Timber.e("支付订单信息：$payInfo")

            val result = alipay.payV2(payInfo, true)
            // Wraps the result map returned by payV2; only its status string decides success
            // below.
            val payResult = PayResult(result)
            val resultInfo = payResult.getResultStatus()
            // The toast, event posts and finish all touch the UI, so they are moved back to the
            // main thread.
            runOnUiThread {
                if (TextUtils.equals(resultInfo, "9000")) {
                    // 判断resultStatus 为9000则代表支付成功
                    showToast("支付成功")
                    EventBus.getDefault().post(PaySucEvent(mBuyType))
                    EventBus.getDefault().post(UpdateUserInfoEvent())
                    finish()
                } else {
                    showToast("支付失败")
                    // 判断resultStatus 为非“9000”则代表可能支付失败
                    Timber.e(payResult.toString())
                }
            }
        }
        Thread(runnable).start()
    }


    /**
     * Closes this screen whenever any PaySucEvent is delivered on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPaySuc(event: PaySucEvent) {
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWXPaySuc(event: WXPaySucEvent) {
        // Turns the WeChat-specific success into the same two events the Alipay path posts, so
        // listeners handle both methods alike.
        EventBus.getDefault().post(PaySucEvent(mBuyType))
        EventBus.getDefault().post(UpdateUserInfoEvent())
    }
}
