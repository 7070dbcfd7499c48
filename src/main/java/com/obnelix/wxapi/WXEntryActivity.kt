package com.obnelix.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import com.obnelix.ui.account.AccountNewActivity
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * WeChat callback for the log-in request AccountNewActivity sends: hands the auth code back to
 * AccountNewActivity.onNewIntent (extras type = "wechatAuth", wechatAuthCode; an empty code means
 * the log-in failed). Has no view of its own.
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    private var api: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true)
        handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent?) {
        // Anything WeChat did not send is dropped.
        if (api?.handleIntent(intent, this) != true) {
            finish()
        }
    }

    override fun onReq(req: BaseReq?) {
        finish()
    }

    override fun onResp(resp: BaseResp?) {
        if (resp is SendAuth.Resp && TextUtils.equals(resp.state, "yy_wechat_login")
            && resp.errCode != BaseResp.ErrCode.ERR_USER_CANCEL
        ) {
            val code = if (resp.errCode == BaseResp.ErrCode.ERR_OK) resp.code ?: "" else ""
            val intent = Intent(this, AccountNewActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra("type", "wechatAuth")
            intent.putExtra("wechatAuthCode", code)
            startActivity(intent)
        }
        finish()
    }
}
