/*
 * Runs the launch screen: it decides where the app goes at start-up and captures deep-link and
 * install parameters through UMLink. After the user agreement is accepted, initlink handles any
 * URI in the intent and, until one install result has been received, asks for install parameters
 * after 3 s. Results reach umlinkAdapter, which keeps install parameters in mInstall_params and
 * saves path, query and install data as JSON under "shareParams". initData either forwards
 * push-click extras to MainActivity after 100 ms or calls toPage, which stores the status-bar
 * height and posts a routing message after 1500 ms. handleMessage then shows the agreement dialog
 * or opens the account or main screen.
 */
package com.obnelix.ui.start

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.content.Intent

import com.obnelix.Apps
import com.obnelix.dialog.UserAgreeDialog
import com.obnelix.ui.account.AccountNewActivity
import com.obnelix.ui.main.MainActivity
import com.obnelix.utils.CacheDataUtils
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.utils.SPUtils
import com.obtalio.tbcommon.utils.SingularScreenUtil
import com.obtalio.tbcommon.utils.ToolsUtil
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.umeng.umlink.MobclickLink
import com.umeng.umlink.UMLinkListener

import java.util.HashMap

import org.json.JSONObject

import qiu.niorgai.StatusBarCompat

import timber.log.Timber

/**
 *</br>启动页
 */
class StartActivity : BaseActionBarActivity(), Handler.Callback {
    /**
     * Created in initView. It carries the delayed routing message and is cleared in onDestroy.
     */
    private var mHandler: Handler? = null

    /**
     * 通过umlink
     */
    private var mInstall_params: HashMap<String, String>? = null
    override fun setContentLayoutId(): Int {
        return com.obnelix.R.layout.activity_start
    }

    override fun initView(savedInstanceState: Bundle?) {
        window.setBackgroundDrawable(null)
        StatusBarCompat.translucentStatusBar(this, true)
        // Link handling is skipped until the agreement is accepted; showUserAgree calls initlink
        // right after acceptance.
        if (CacheDataUtils.isUserAgree) {
            initlink()
        }
        mHandler = Handler(Looper.getMainLooper(), this)
    }

    private fun initlink() {
        //处理非安装场景下，通过scheme链接拉起app时携带的umlink
        val intentUmlink = intent
        if (intentUmlink != null) {
            val uri: Uri? = intentUmlink.data
            if (uri != null) {
                //解析参数
                MobclickLink.handleUMLinkURI(this, uri, umlinkAdapter)

            }
        }
        //处理未安装应用场景下的install param，安装后首次启动app时获取
        if (!SPUtils.getBoolean("key_Has_Get_InstallParams", false)) {
            // The flag is saved only inside onInstall, so every launch before that callback posts
            // another request after 3000 ms.
            Handler(Looper.getMainLooper()).postDelayed(Runnable {
                MobclickLink.getInstallParams(this@StartActivity, false, umlinkAdapter)
            }, 3000)
        }
    }

    /**
     * umlink回调
     */
    var umlinkAdapter: UMLinkListener = object : UMLinkListener {
        override fun onInstall(install_params: HashMap<String, String>, uri: Uri) {
            // Even when both the map and the URI are empty, the flag is saved, so install
            // parameters are not requested again.
            if (install_params.isEmpty() && uri.toString().length == 0) {
                Timber.e("新装参数null")
                SPUtils.saveBoolean("key_Has_Get_InstallParams", true)
                return
            }
            if (!install_params.isEmpty()) {
                //表示通过安装方式进入app
                Timber.e("安装app $install_params")
                mInstall_params = install_params
            }
            // Install parameters and a URI can both be present. The URI goes back through
            // handleUMLinkURI with this same listener, so onLink fires after mInstall_params is
            // set.
            if (uri.toString().length != 0) {
                // app内获取分享链接的参数
                MobclickLink.handleUMLinkURI(this@StartActivity, uri, this)
            }
            SPUtils.saveBoolean("key_Has_Get_InstallParams", true)
        }

        override fun onLink(path: String, query_params: HashMap<String, String>) {
            // Example: path "p" with query {a=1} builds {"path":"p","queryJson":{"a":"1"}}, plus
            // installJson when install parameters exist. Empty parts are left out, so "{}" can be
            // saved.
            val jsonData = JSONObject()
            if (path.length > 0) {
                Timber.e("后台页面path $path")
                jsonData.put("path", path)
            }
            if (!query_params.isEmpty()) {
                val queryJson = JSONObject()
                for (key in query_params.keys) {
                    queryJson.put(key, query_params[key])
                }
                jsonData.put("queryJson", queryJson)
            }
            mInstall_params?.let {
                if (!it.isEmpty()) {
                    val paramsJson = JSONObject()
                    for (key in it.keys) {
                        paramsJson.put(key, mInstall_params!![key])
                    }
                    jsonData.put("installJson", paramsJson)
                }
            }
            // 将参数放到cache中
            try {
                // Replaces any previously saved shareParams with the newest link data.
                SPUtils.saveString("shareParams", jsonData.toString())
                Timber.e("分享绑定的参数 $jsonData")
            } catch (ex: Exception) {

            }
        }

        override fun onError(error: String) {
        }
    }

    override fun initData() {
        //后台点击推送 先验证登录情况
        val notifyToPage = intent.getStringExtra("notifyToPage")
        val pushToId = intent.getStringExtra("pushToId")
        // A missing notifyToPage or a missing token takes the normal route. Only a logged-in push
        // click skips both the agreement check and the 1500 ms wait.
        if (TextUtils.isEmpty(notifyToPage)) {
            toPage()
        } else if (TextUtils.isEmpty(CacheDataUtils.token)) {
            toPage()
        } else {
            Handler(Looper.getMainLooper()).postDelayed(Runnable {
                val intent = Intent(this@StartActivity, MainActivity::class.java)
                intent.putExtra("notifyToPage", notifyToPage)//通知需要跳转的页面
                intent.putExtra("pushToId", pushToId)
                startActivity(intent)
                finish()
            }, 100)
        }
    }

    private fun toPage() {
        // Uses the notch height when the screen has a notch that reports a positive height;
        // otherwise it uses the status bar height. Other screens size their placeholder views from
        // this value.
        val heightDp = ToolsUtil.getStatusBarHeight(this@StartActivity)
        if (SingularScreenUtil.hasNotchInScreen(this@StartActivity)) {
            val heightNotch = SingularScreenUtil.getNotchHeight(this@StartActivity)
            if (heightNotch > 0) {
                Apps.getInstance().mStatusBarViewHeight = heightNotch
            } else {
                Apps.getInstance().mStatusBarViewHeight = heightDp
            }
        } else {
            Apps.getInstance().mStatusBarViewHeight = heightDp
        }
        if (mHandler != null) {
            // The message code 1000 is only used for removal in onDestroy. handleMessage ignores
            // msg.what.
            mHandler!!.sendEmptyMessageDelayed(1000, 1500)
        }
    }

    override fun handleMessage(msg: Message): Boolean {
        // If the agreement is not accepted, the dialog is shown and this screen stays open.
        // Otherwise the app routes by token and closes this screen.
        if (!CacheDataUtils.isUserAgree) {
            //判断是否同意用户协议
            showUserAgree()
        } else {
            if (TextUtils.isEmpty(CacheDataUtils.token)) {
                AccountNewActivity.start(this@StartActivity)
            } else {
                SPUtils.saveBoolean("isPerview", false)
                MainActivity.start(this@StartActivity)
            }
            finish()
        }
        // Returning false also lets the Handler's own handleMessage run after this callback.
        return false
    }

    /**
     * 顯示隱私政策
     */
    private fun showUserAgree() {
        // The callback receives whether the user accepted the agreement.
        val dialog = UserAgreeDialog(this@StartActivity) { isAgree ->
            if (isAgree) {
                CacheDataUtils.isUserAgree = true
                //同意后再进行初始化
                UMConfigure.submitPolicyGrantResult(getApplicationContext(), true)

                Apps.getInstance().initConfig()

                //同意之后重新走一遍
                initlink()

                if (TextUtils.isEmpty(CacheDataUtils.token)) {


                    AccountNewActivity.start(this@StartActivity)
                } else {
                    SPUtils.saveBoolean("isPerview", false)
                    MainActivity.start(this@StartActivity)
                }
                finish()
            } else {
                // A refusal is logged as an analytics event, then this screen closes without
                // routing anywhere.
                MobclickAgent.onEvent(this, "action_refuse", "新用户启动-拒绝隐私政策")
                finish()
            }
        }
        dialog.show()
    }

    override fun onDestroy() {
        if (mHandler != null) {
            mHandler!!.removeMessages(1000)
            // Passing null clears every pending message and callback on mHandler, so routing
            // cannot fire after the activity is destroyed.
            mHandler!!.removeCallbacksAndMessages(null)
        }
        super.onDestroy()
    }


    private fun refreshToken() {
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent makes later intent reads return the new intent. Its data is then passed to
        // UMLink through the same adapter.
        setIntent(intent)
        var uri: Uri? = null
        if (intent != null) {
            uri = intent.data
        }
        MobclickLink.handleUMLinkURI(this, uri, umlinkAdapter)


    }

}
