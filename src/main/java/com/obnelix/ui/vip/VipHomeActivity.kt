/*
 * Shows the VIP home screen: the user's avatar and nickname, VIP status with expiry date and level
 * icon, and a list of level privileges, plus a button that opens the purchase dialog. initView
 * wires views once, then initData fills user fields from cache (or asks for a refresh over
 * EventBus) and fires two network requests through requestHttpData. The VIP status reply updates
 * the header and rebroadcasts the status as a VipLevelDataEvent, while the privilege reply feeds
 * the adapter and ends the loading indicator. Analytics events are logged on buy clicks and on
 * back.
 */
package com.obnelix.ui.vip

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obnelix.R
import com.obnelix.adapter.VipHomeInfoAdapter
import com.obnelix.dialog.VipBuyInfoDialog
import com.obnelix.event.UpdateUserInfoEvent
import com.obnelix.event.UserInfoChangeEvent
import com.obnelix.event.VipLevelDataEvent
import com.obnelix.listener.OnMultiClickListener
import com.obnelix.provider.VipServiceProvider
import com.obnelix.ui.main.UserInfoEntity
import com.obnelix.utils.CacheDataUtils
import com.obnelix.weight.AvatarImageView
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.imageloader.loader.ImageLoader
import com.obtalio.tbcommon.net.BaseResultObserver
import com.obtalio.tbcommon.weight.BaseSwipeRefreshLayout
import com.umeng.analytics.MobclickAgent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import qiu.niorgai.StatusBarCompat

class VipHomeActivity : BaseActionBarActivity() {

    companion object {
        /**
         * Does nothing when context is null, since the apply block is skipped.
         */
        fun start(context: Context?){
            context?.apply {
                startActivity(Intent(context,VipHomeActivity::class.java))
            }

        }
    }
    private var mVipDataEntity: VipDataEntity? = null

    private var dialog: VipBuyInfoDialog? = null

    private var mAdapter: VipHomeInfoAdapter? = null

    override fun setContentLayoutId(): Int {
        return R.layout.activity_vip_home
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Dark status bar colour paired with light icons, because the light status bar style is
        // cancelled.
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#232134"))
        StatusBarCompat.cancelLightStatusBar(this)
        findViewById<FrameLayout>(R.id.mLayoutBack).setOnClickListener {
            this.onBackPressed()
        }
        findViewById<BaseSwipeRefreshLayout>(R.id.mSwipeRefreshLayout)?.setOnRefreshListener {
            getVipData()
            getVipLevelPrivilegeData()
        }

        findViewById<RecyclerView>(R.id.mRecyclerView)?.layoutManager = LinearLayoutManager(applicationContext)
        mAdapter = VipHomeInfoAdapter()
        findViewById<RecyclerView>(R.id.mRecyclerView)?.adapter = mAdapter
        // The analytics event name depends on the cached privilege flag at click time; the same
        // dialog opens either way.
        findViewById<TextView>(R.id.mTvBuy).setOnClickListener {
            if(CacheDataUtils.hasVipPrivilege()){
                MobclickAgent.onEvent(this,"vip_toRenew")
            }else{
                MobclickAgent.onEvent(this,"vip_getPrivilege")
            }

            // The dialog is created later in this method, but initView finishes before any click
            // can arrive, so it is set by then.
            dialog?.show()
        }
        // The label is picked once from cached data here and is not changed by the later
        // getVipData reply.
        if(CacheDataUtils.hasVipPrivilege()){
            findViewById<TextView>(R.id.mTvBuy).text = "去续费"
        }else{
            findViewById<TextView>(R.id.mTvBuy).text = "获取特权"
        }
        dialog = VipBuyInfoDialog(this)
        findViewById<BaseSwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isEnabled = false
        // The exchange-code entry is hidden, so its click handler below has no effect until it is
        // made visible.
        findViewById<TextView>(R.id.mTvRight).visibility = View.GONE
        // 设置右边兑换按钮点击事件
        findViewById<TextView>(R.id.mTvRight).setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View) {
                ExchangeCodeActivity.start(this@VipHomeActivity)
            }
        })
    }

    override fun initData() {
        val mEntity = CacheDataUtils.getUserInfoData()
        // With no cached user info, the header stays empty until a UserInfoChangeEvent reaches
        // onUserInfoDataChange.
        if(mEntity == null) {
            // 查询用户信息
            EventBus.getDefault().post(UpdateUserInfoEvent())
        }
        else {
            setUserData(mEntity)
        }
        // Only getVipLevelPrivilegeData dismisses this loading dialog, so it stays up until the
        // privilege list replies, whatever order the two replies come in.
        showLoadDialog()
        getVipData()
        getVipLevelPrivilegeData()
    }

    private fun setUserData(mEntity: UserInfoEntity) {
        findViewById<AvatarImageView>(R.id.mIvAvatar)?.setAvatarPath(mEntity.avatar)
        // Disabled so the header avatar does not react to taps.
        findViewById<AvatarImageView>(R.id.mIvAvatar)?.isEnabled = false
        findViewById<TextView>(R.id.mTvNickname)?.text = mEntity.nickname ?: ""
    }

    private fun getVipData() {
        val provider = getProvider(VipServiceProvider::class.java)
        val observable = provider.getVipData()
        requestHttpData("getVipData", observable,
            object : BaseResultObserver<VipDataEntity>() {
                override fun onRequestComplete(result: VipDataEntity?) {
                    // A reply that is null or not successful changes nothing and posts no event,
                    // so the last shown status stays.
                    if (result != null && result.isReqSuccess) {
                        val data = result.data
                        // Only status "1" counts as a member; any other status, or null data,
                        // takes the non-member branch, which clears the stored entity and posts a
                        // null event.
                        if(data != null && TextUtils.equals(data.status, "1")){
                            findViewById<TextView>(R.id.mTvEffectiveRime)?.text ="会员有效期至：${
                                data.maturity_time ?: ""}"
                            ImageLoader.with(this@VipHomeActivity)
                                .setNetworkUrl(data.level_icon)
                                .into(findViewById<ImageView>(R.id.mIvVipLevel))
                            findViewById<ImageView>(R.id.mIvVipLevel).visibility = View.VISIBLE
                            mVipDataEntity = data
                            EventBus.getDefault().post(VipLevelDataEvent(data))
                        }else{
                            findViewById<ImageView>(R.id.mIvVipLevel).visibility = View.GONE
                            findViewById<TextView>(R.id.mTvEffectiveRime)?.text = "您还不是会员，开通享更多权益哦~"
                            mVipDataEntity = null
                            EventBus.getDefault().post(VipLevelDataEvent(null))
                        }
                    }
                }
            })
    }

    private fun getVipLevelPrivilegeData() {
        val provider = getProvider(VipServiceProvider::class.java)
        val observable = provider.getVipLevelPrivilegeData()
        requestHttpData("getVipLevelPrivilegeData", observable,
            object : BaseResultObserver<VipLevelPrivilegeEntity>() {
                override fun onRequestComplete(result: VipLevelPrivilegeEntity?) {
                    if (result != null && result.isReqSuccess) {
                        // The adapter's list is replaced only on success; a failed reply keeps the
                        // old rows.
                        mAdapter?.setNewInstance(result.data)
                    }
                    // Runs on success and failure alike, so the refresh spinner and loading dialog
                    // are always cleared once a reply arrives.
                    findViewById<BaseSwipeRefreshLayout>(R.id.mSwipeRefreshLayout)?.stopRefresh()
                    dismissLoadDialog()
                }
            })
    }

    /**
     * Delivered on the main thread, so it can update views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserInfoDataChange(event: UserInfoChangeEvent) {
        val mEntity = event.mEntity
        setUserData(mEntity)
    }


    override fun onBackPressed() {
        super.onBackPressed()
        // Logged after the back navigation, and also when the top-bar back button is used, because
        // that button calls this method.
        MobclickAgent.onEvent(this,"vip_back")
    }
}
