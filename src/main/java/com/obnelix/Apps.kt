package com.obnelix

import android.content.Intent
import android.content.pm.PackageManager
import android.text.TextUtils
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgService
import com.obnelix.im.CancelLikeachment
import com.obnelix.im.CustomAttachParser
import com.obnelix.im.DaZhaoHuAchment
import com.obnelix.im.DemoCache
import com.obnelix.im.GreetAchment
import com.obnelix.im.MsgViewHolderCancelLike
import com.obnelix.im.MsgViewHolderDaZhaoHu
import com.obnelix.im.MsgViewHolderGreet
import com.obnelix.im.NimSDKOptionConfig
import com.obnelix.ui.account.AccountNewActivity
import com.obnelix.utils.CacheDataUtils
import com.obtalio.tbcommon.CommonApplication
import com.obtalio.tbcommon.event.UserLoginStatusChange
import com.umeng.commonsdk.UMConfigure
import com.umeng.message.IUmengRegisterCallback
import com.umeng.message.PushAgent
import org.greenrobot.eventbus.EventBus
import org.litepal.LitePal
import timber.log.Timber

/**
 * The application: sets up the common module, the local database and the skin at start; the
 * analytics, push and IM SDKs only once the user has accepted the privacy agreement (initConfig).
 * It also owns the log-in state that the common module asks for (token, log-out, error codes).
 */
class Apps : CommonApplication() {

    /**
     * The height of the status bar (or of the notch, when taller) in px, measured by the start
     * screen; screens that draw under the status bar pad their title by it.
     */
    @JvmField
    var mStatusBarViewHeight: Int = 0

    private var configured = false

    override fun onCreate() {
        super.onCreate()
        initApp()
        if (Timber.treeCount() == 0) {
            Timber.plant(Timber.DebugTree())
        }
        com.hjq.toast.ToastUtils.init(this)
        DemoCache.setContext(this)
        LitePal.initialize(this)
        com.facebook.drawee.backends.pipeline.Fresco.initialize(this)
        SkinProxy.init(this)
        if (CacheDataUtils.isUserAgree) {
            initConfig()
        }
    }

    /**
     * Starts the SDKs that may only run after the privacy agreement: Umeng analytics and push
     * (whose device token goes to CacheDataUtils for the server), and the IM with the app's own
     * message types. Runs once; later calls do nothing.
     */
    fun initConfig() {
        if (configured) return
        configured = true

        UMConfigure.init(this, getMetaData(META_UMENG_APPKEY), getChannelName(), UMConfigure.DEVICE_TYPE_PHONE,
            getMetaData(META_UMENG_MESSAGE_SECRET))
        PushAgent.getInstance(this).register(object : IUmengRegisterCallback {
            override fun onSuccess(deviceToken: String?) {
                Timber.d("push device token $deviceToken")
                CacheDataUtils.pushDeviceToken = deviceToken ?: ""
            }

            override fun onFailure(code: String?, message: String?) {
                Timber.e("push register failed: $code $message")
            }
        })

        // A user still logged in from last time is logged in to the IM at once.
        NIMClient.init(this, CacheDataUtils.imLoginInfo, NimSDKOptionConfig.getSDKOptions(this))
        NimUIKit.init(this)
        NIMClient.getService(MsgService::class.java).registerCustomAttachmentParser(CustomAttachParser())
        NimUIKit.registerMsgItemViewHolder(GreetAchment::class.java, MsgViewHolderGreet::class.java)
        NimUIKit.registerMsgItemViewHolder(DaZhaoHuAchment::class.java, MsgViewHolderDaZhaoHu::class.java)
        NimUIKit.registerMsgItemViewHolder(CancelLikeachment::class.java, MsgViewHolderCancelLike::class.java)
    }

    override fun getToken(): String = CacheDataUtils.token

    /**
     * Every open screen calls this when the log-in ends (UserLoginStatusChange(false)): the stored
     * log-in is cleared and the IM logged out. The first call, while a token is still stored (an
     * expired token, an error code), also opens the log-in screen; the screens that log out on
     * purpose clear the token and open it themselves.
     */
    override fun loginOut() {
        val wasLoggedIn = !TextUtils.isEmpty(CacheDataUtils.token)
        CacheDataUtils.setToken("")
        CacheDataUtils.setImLoginInfo(null)
        CacheDataUtils.setUserInfoData(null)
        NimUIKit.logout()
        if (wasLoggedIn) {
            val intent = Intent(this, AccountNewActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }
    }

    /**
     * 101, 102 and 103 are the server's answers that the account may not go on (its session is no
     * longer accepted): like an expired token, they end the log-in.
     */
    override fun onRequestCode(errCode: String?) {
        when (errCode) {
            "101", "102", "103" -> EventBus.getDefault().post(UserLoginStatusChange(false))
        }
    }

    /**
     * The distribution channel, from the manifest's meta-data UMENG_CHANNEL; "" when not set.
     */
    override fun getChannelName(): String = getMetaData(META_UMENG_CHANNEL) ?: ""

    /** The manifest's meta-data, read once. */
    private val metaData by lazy {
        try {
            packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }

    private fun getMetaData(key: String): String? = metaData?.get(key)?.toString()

    companion object {
        private const val META_UMENG_APPKEY = "UMENG_APPKEY"
        private const val META_UMENG_MESSAGE_SECRET = "UMENG_MESSAGE_SECRET"
        private const val META_UMENG_CHANNEL = "UMENG_CHANNEL"

        /**
         * The running application (Kotlin property form; the getter is renamed on the JVM so that
         * it does not clash with getInstance()).
         */
        val instance: Apps
            @JvmName("instanceOfApps")
            get() = getInstance()

        @JvmStatic
        fun getInstance(): Apps = CommonApplication.getInstance() as Apps
    }
}
