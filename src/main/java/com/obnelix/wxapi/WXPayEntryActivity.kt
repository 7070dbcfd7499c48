/*
 * Receives the result intent that WeChat Pay sends back and passes it to the SDK's handleIntent,
 * which calls onReq or onResp. A pay-type response shows a success, cancel or failure toast. Only
 * success also posts WXPaySucEvent.
 */
package com.obnelix.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.obnelix.event.WXPaySucEvent
import com.obtalio.tbcommon.utils.ToastUtils
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import org.greenrobot.eventbus.EventBus

/**
 * WeChat Pay callback for the PayReq SelectPayActivity sends: a paid order posts WXPaySucEvent
 * (SelectPayActivity then reloads what was bought). Has no view of its own.
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    private var api: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
        handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent in step with the newest result when WeChat reuses this
        // instance.
        setIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent?) {
        if (api?.handleIntent(intent, this) != true) {
            finish()
        }
    }

    override fun onReq(req: BaseReq?) {
        finish()
    }

    override fun onResp(resp: BaseResp?) {
        // A null response, or one of another type, is ignored and only closes the activity.
        if (resp != null && resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            when (resp.errCode) {
                BaseResp.ErrCode.ERR_OK -> {
                    ToastUtils.makeText("支付成功")
                    EventBus.getDefault().post(WXPaySucEvent())
                }
                BaseResp.ErrCode.ERR_USER_CANCEL -> ToastUtils.makeText("支付已取消")
                else -> ToastUtils.makeText("支付失败")
            }
        }
        // Each path ends in finish, so this activity with no view does not stay on top of the
        // caller.
        finish()
    }
}
