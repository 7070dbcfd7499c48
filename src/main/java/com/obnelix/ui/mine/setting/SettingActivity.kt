/*
 * Builds the settings screen: initView wires each row of the layout to a click action, and most of
 * these open another screen or a web page. initData prefetches the customer service account into
 * mCustomerServiceEntity, so the contact row can open a chat at once. Logout clears the stored
 * session and broadcasts a logged-out event before closing the screen. The version row shows a
 * loading dialog, waits two seconds, then asks the server for the latest version. It then shows
 * either an update dialog or the server's message. A hidden view shows build info after a fast run
 * of taps.
 */
package com.obnelix.ui.mine.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.obnelix.R
import com.obnelix.dialog.CommonDialog
import com.obnelix.dialog.VersionUpdateDialog
import com.obnelix.provider.UserServiceProvider
import com.obnelix.ui.account.AccountNewActivity
import com.obnelix.ui.account.UpdatePasswordActivity
import com.obnelix.ui.main.AppVersionEntity
import com.obnelix.ui.message.SessionContentActivity
import com.obnelix.ui.mine.CustomerServiceEntity
import com.obnelix.utils.CacheDataUtils
import com.luck.picture.lib.tools.PictureFileUtils
import com.netease.nim.uikit.api.NimUIKit
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.base.activity.WebH5Activity
import com.obtalio.tbcommon.event.UserLoginStatusChange
import com.obtalio.tbcommon.net.BaseResultObserver
import com.obtalio.tbcommon.utils.ToolsUtil

import org.greenrobot.eventbus.EventBus

class SettingActivity : BaseActionBarActivity() {

    /**
     * Null until the customer service request succeeds; onToCustomerService does nothing while it
     * is null.
     */
    private var mCustomerServiceEntity: CustomerServiceEntity? = null

    override fun initView(savedInstanceState: Bundle?) {
        createActionBar()
            .setLeftBack()
            .setTitleContent("设置")

        //修改密码
        findViewById<TextView>(R.id.mTvUpdatePassword)?.setOnClickListener {
            UpdatePasswordActivity.start(this)
        }
        //退出登录
        findViewById<TextView>(R.id.mTvLoginOut)?.setOnClickListener {
            CommonDialog(this)
                .setMessage("是否退出登录？")
                .setLeftBtn("取消") { it.dismiss() }
                .setRightBtnColor(R.color.color_ff4d4d)
                .setRightBtn(
                    "确定"
                ) {
                    // Ends the session in order: IM logout, then the cleared token, IM login info
                    // and user info, so the login screen started next sees no old account.
                    // Listeners then get UserLoginStatusChange(false), and finish removes settings
                    // from the back stack.
                    NimUIKit.logout()
                    CacheDataUtils.setToken("")
                    CacheDataUtils.setImLoginInfo(null)
                    CacheDataUtils.setUserInfoData(null)
                    AccountNewActivity.start(this)
                    EventBus.getDefault()
                            .post(UserLoginStatusChange(false))
                    it.dismiss()
                    finish()
                }.show()
        }
        //清理缓存
        findViewById<TextView>(R.id.mTvClearCache)?.setOnClickListener {
            showToast("清除缓存成功")
            PictureFileUtils.deleteAllCacheDirFile(applicationContext)
        }
        //联系客服
        findViewById<TextView>(R.id.mTvKF)?.setOnClickListener {
            // Uses the prefetched account if initData's request succeeded; otherwise it fetches
            // again with isTo true, so the chat opens once the reply arrives. A failed fetch opens
            // nothing.
            if(mCustomerServiceEntity != null){
                onToCustomerService()
            }else {
                getCustomerServiceData(true)
            }
        }
        //版本号
        findViewById<TextView>(R.id.mTvVersion)?.text = "1.3.5"
        //检测更新
        findViewById<FrameLayout>(R.id.mLayoutVersion)?.setOnClickListener {
            showLoadDialog("检测更新中")
            // The check starts only after a fixed 2000 ms delay; checkVersion closes the loading
            // dialog on success and in both error callbacks.
            Handler(Looper.getMainLooper()).postDelayed({
                checkVersion()
            },2000)
        }
        //秘密彩蛋 显示当前版本信息
        findViewById<View>(R.id.vShowversion)?.setOnClickListener(object : View.OnClickListener {
                // Holds the times of the last eight taps, oldest first. It starts all zero, so
                // once uptime exceeds 1500 ms the check below cannot pass until eight taps have
                // filled it.
                var mHits = LongArray(8)
                val COUNTS = 8 //点击次数，自己设置触发点击次数
                val DURATION: Long = 1500 //规定有效时长
                var clickCount = 0
                override fun onClick(v: View?) {
                    // arraycopy完成数组拷贝
                    //1、需要进行拷贝的数组
                    //2、表示要从数组的哪个位置开始进行拷贝
                    //3、表示目标数组
                    //4、表示从目标数组的哪个位置开始接收数据
                    //5、表示拷贝的数组元素长度
                    System.arraycopy(mHits, 1, mHits, 0, mHits.size - 1)
                    //实现左移，然后最后一个位置更新距离开机的时长
                    mHits[mHits.size - 1] = SystemClock.uptimeMillis()
                    clickCount++
                    //是否在有效时长内点击够次数
                    if (mHits[0] >= SystemClock.uptimeMillis() - DURATION) {
                        showToast("当前版本:\n oppo\n release  2022/06/23 15:02:00  1.3.5")
                        // The version row is unclickable for 1500 ms; after that the tap history
                        // is cleared, so the next reveal needs eight fresh taps.
                        findViewById<FrameLayout>(R.id.mLayoutVersion).isClickable = false
                        Handler(Looper.getMainLooper()).postDelayed({
                            findViewById<FrameLayout>(R.id.mLayoutVersion).isClickable = true
                            mHits = LongArray(COUNTS)
                            clickCount = 0
                        }, 1500)
                    }
                }
            })
        //用户协议
        findViewById<TextView>(R.id.mTvUserAgree)?.setOnClickListener {
            WebH5Activity.start(
                this, "用户协议",
                "https://www.app-host.example/webview-pages/protocol.html"
            )
        }
        //隐私政策
        findViewById<TextView>(R.id.mTvPrivateAgree)?.setOnClickListener {
            WebH5Activity.start(
                this, "隐私政策",
                "https://www.app-host.example/webview-pages/secrecy.html"
            )
        }
        //关于我们
        findViewById<TextView>(R.id.mTvAboutUs).setOnClickListener {
            WebH5Activity.start(
                this, "关于我们",
                "https://www.app-host.example/webview-pages/help/about.html?version=1.3.5"
            )
        }
        //帮助与反馈
        findViewById<TextView>(R.id.mTvHelp)?.setOnClickListener {
            WebH5Activity.start(
                this, "帮助与反馈",
                "https://www.app-host.example/webview-pages/help.html"
            )
        }
        //账号安全
        findViewById<TextView>(R.id.mTvSafe)?.setOnClickListener {
            AccountSafeActivity.start(this)
        }
        //黑名单
        findViewById<TextView>(R.id.mTvBlackName)?.setOnClickListener {
            BlackListActivity.start(this)
        }
    }

    override fun setContentLayoutId(): Int {
        return R.layout.activity_setting
    }

    override fun initData() {
        // Prefetch with isTo false only stores the account; it does not open the chat.
        getCustomerServiceData(false)
    }
    private fun getCustomerServiceData(isTo:Boolean) {
        requestHttpData(
            "getCustomerServiceData",
            getProvider(UserServiceProvider::class.java).customerServiceData,
            object : BaseResultObserver<CustomerServiceEntity>() {
                override fun onRequestComplete(result: CustomerServiceEntity?) {
                    // Only a non-null, successful reply is stored; when isTo is true, the chat
                    // screen then opens with the fetched account.
                    if (result != null && result.isReqSuccess) {
                        mCustomerServiceEntity = result.data
                        if(isTo){
                            onToCustomerService()
                        }
                    }
                }

            })
    }
    private fun onToCustomerService(){
        mCustomerServiceEntity?.let {
            SessionContentActivity.start(
                this@SettingActivity, it.user_id,
                "系统客服", true, "1"
            )
        }
    }
    private fun checkVersion(){
        requestHttpData(
            "checkVersion",
            getProvider(UserServiceProvider::class.java).getAppVersionData("1.3.5","9"),
            object : BaseResultObserver<AppVersionEntity>(false,false) {
                override fun onRequestComplete(result: AppVersionEntity?) {
                    dismissLoadDialog()
                    if (result != null && result.isReqSuccess) {
                        result.data?.let { version ->
                            if (ToolsUtil.compareVersion(applicationContext,"1.3.5",version.version) == -1){
                                VersionUpdateDialog(this@SettingActivity,version).show()
                            }else{
                                showToast(result.msg)
                            }
                        }
                    }else{
                        // A failed or null reply shows its message, which is null when the reply
                        // itself is null.
                        showToast(result?.msg)
                    }
                }

                override fun onError(e: Throwable) {
                    // Both error callbacks close the loading dialog after the base handling, so it
                    // does not stay open after a failed request.
                    super.onError(e)
                    dismissLoadDialog()
                }
                override fun onRequestError(e: Throwable?) {
                    super.onRequestError(e)
                    dismissLoadDialog()
                }
            })
    }
    companion object{
        fun start(context: Context?) {
            // A null context is ignored rather than starting the screen.
            if (context != null) {
                context.startActivity(Intent(context, SettingActivity::class.java))
            }
        }
    }
}
