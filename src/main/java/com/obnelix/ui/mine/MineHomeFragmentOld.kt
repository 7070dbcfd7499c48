/*
 * Builds a profile screen inside a fragment: initView wires the header buttons to activities and
 * fills a non-scrolling menu list, and onResume redraws the header from the cached profile and
 * starts two count requests. The love-letter response and the daily-count response set three
 * shared boolean flags, and showRedDot combines them into one badge call on the hosting
 * MainActivity, so whichever response arrives last decides the badge. EventBus subscribers redraw
 * the header when the profile changes and open the payment screen for H5 purchase events. A check
 * event chains a profile request into a verify request that may show an edit-info dialog once.
 */
package com.obnelix.ui.mine

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.obnelix.R
import com.obnelix.adapter.MineHomeItemAdapter
import com.obnelix.dialog.ToEditInfoDialog
import com.obnelix.event.UpdateUserInfoEvent
import com.obnelix.event.UserInfoChangeEvent
import com.obnelix.provider.UserServiceProvider
import com.obnelix.ui.main.MainActivity
import com.obnelix.ui.main.UserInfoEntity
import com.obnelix.ui.message.SessionContentActivity
import com.obnelix.ui.mine.envelope.MyEnvelopeActivity
import com.obnelix.ui.mine.look.LookActivity
import com.obnelix.ui.mine.look.MyLikeActivity
import com.obnelix.ui.mine.post.MyPostActivity
import com.obnelix.ui.mine.setting.SettingActivity
import com.obnelix.ui.mine.user.edit.CheckEditInfoEntity
import com.obnelix.ui.pay.SelectPayActivity
import com.obnelix.ui.vip.VipHomeActivity
import com.obnelix.utils.CacheDataUtils
import com.obtalio.tbcommon.base.activity.WebH5Activity
import com.obtalio.tbcommon.base.entity.BaseEntity
import com.obtalio.tbcommon.base.fragment.BaseFragment
import com.obtalio.tbcommon.event.H5LinkBuyEvent
import com.obtalio.tbcommon.net.BaseResultObserver
import com.obtalio.tbcommon.utils.ClipboardUtils
import com.obtalio.tbcommon.utils.SPUtils
import com.obtalio.tbcommon.utils.ToolsUtil

import kotlinx.android.synthetic.main.fragment_mine_home_old.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Deprecated(message = "(1.2个人中心改版废弃)")
/**
 * 我的界面（老版本的逻辑，目前未使用）
 */
class MineHomeFragmentOld : BaseFragment() {
    /**
     * Filled only by a successful getCustomerServiceData response; while it is null, tapping the
     * customer service item fetches it first, and after that taps go straight to the session
     * screen.
     */
    private var mCustomerServiceEntity: CustomerServiceEntity? = null

    // 当前用户id，在一些点击事件的逻辑中有使用
    private var mUserId = ""

    /**
     * Each flag records whether one source currently has a count to show; showRedDot ORs all
     * three, so one stale true keeps the badge on until that source's own request clears it.
     */
    private var hasLikeMeRedDot = false
    private var hasLookMeRedDot = false
    private var hasLoveLetterRedDot = false

    override fun setContentLayoutId(): Int = R.layout.fragment_mine_home_old

    override fun initView(savedInstanceState: Bundle?) {
        setItemData()
        mIvSetting?.setOnClickListener {
            SettingActivity.start(context)
        }
        mIvMyEnvelope?.setOnClickListener {
            MyEnvelopeActivity.start(context)
        }
        mLayoutMyLike?.setOnClickListener {
            MyLikeActivity.start(context)
        }
        mLayoutLikeMe?.setOnClickListener {
            LookActivity.start(context, LookActivity.TYPE_WHO_LIKE)
        }
        mLayoutLookMe?.setOnClickListener {
            LookActivity.start(context, LookActivity.TYPE_WHO_LOOK)
        }
        mTvVipPic?.setOnClickListener {
            VipHomeActivity.start(context)
        }
        // The copy only happens after setUserInfoData has stored a non-empty id, so tapping before
        // the profile loads does nothing.
        mTvUserId?.setOnClickListener {
            if (!TextUtils.isEmpty(mUserId)) {
                ClipboardUtils.copyStrToClipboard(context, mUserId)
                showToast("复制成功")
            }
        }
        ToolsUtil.setEnglishNumberTypeface(context, mTvLikeNum)
        ToolsUtil.setEnglishNumberTypeface(context, mTvLikeMe)
        ToolsUtil.setEnglishNumberTypeface(context, mTvBrowse)
    }

    override fun initData() {

    }

    private fun setItemData() {
        val list = ArrayList<MineHomeItemEntity>()
        // Only the posts item carries an Intent; the other four pass null plus a lambda, which the
        // click handler runs instead.
        list.add(MineHomeItemEntity(R.mipmap.icon_mine_my_dynamic, "我的帖子", "", Intent(context, MyPostActivity::class.java), null))
        list.add(MineHomeItemEntity(R.mipmap.icon_mine_super_exposure, "超级曝光", "收获更多喜欢你", null) {
            onSuperExposure()
        })
        list.add(MineHomeItemEntity(R.mipmap.icon_mine_soft_text_promotion, "多维软文推广", "助力脱单", null) {
            onSoftTextPromotion()
        })
        list.add(MineHomeItemEntity(R.mipmap.icon_mine_share_friend, "分享给好友", "", null) {
            onShareFriend()
        })
        list.add(MineHomeItemEntity(R.mipmap.icon_mine_online_service, "系统客服", "", null) {
            // A first tap with no cached entity only starts the fetch; its success callback then
            // opens the session, so one tap is enough when the request succeeds.
            if (mCustomerServiceEntity == null) {
                getCustomerServiceData()
            } else {
                onToCustomerService()
            }
        })
        // 列表嵌在页面中，自身不滚动
        val layoutManager = object : LinearLayoutManager(context) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        mRecyclerView?.layoutManager = layoutManager
        mRecyclerView?.setHasFixedSize(true)
        val adapter = MineHomeItemAdapter(list)
        mRecyclerView?.adapter = adapter
        // Clicks are resolved by position through the adapter, so the order of the list built
        // above decides which action runs; an item with both an Intent and a callback would only
        // start the Intent.
        adapter.setOnItemClickListener { baseQuickAdapter, view, i ->
            val item = adapter.getItem(i)
            if (item.intent != null) {
                startActivity(item.intent)
            } else {
                item.onVoidData?.invoke()
            }
        }
    }

    /**
     * Runs on every resume, so the header, the daily counts and the love-letter count are reloaded
     * each time the user comes back from a child screen.
     */
    override fun onResume() {
        super.onResume()
        val userInfoData = CacheDataUtils.getUserInfoData()
        // With no cached profile nothing is drawn here; an UpdateUserInfoEvent is posted, and the
        // header stays as it is until onUserInfoDataChange receives a UserInfoChangeEvent.
        if (userInfoData == null) {
            EventBus.getDefault().post(UpdateUserInfoEvent())
        } else {
            setUserInfoData(userInfoData)
        }
        getLoveLetterCount()
        getCurrentDayLikeCountData()
        if (CacheDataUtils.hasVipPrivilege()) {
            mTvVipPic.text = "去续费"
        } else {
            mTvVipPic.text = "去开通"
        }
    }

    /**
     * Null counts fall back to "0" and a null id falls back to an empty string, which also turns
     * off the copy-to-clipboard tap; for example, be_like_num null shows 0.
     */
    private fun setUserInfoData(mEntity: UserInfoEntity) {
        mTvNickname?.text = mEntity.nickname
        mTvUserId?.text = "ID:" + mEntity.id
        mUserId = mEntity.id ?: ""
        mIvAvatar?.let {
            it.setAvatarPath(mEntity.avatar)
        }
        mIvAvatar?.let {
            it.setUserId(mEntity.id ?: "")
        }
        mTvLikeNum?.let {
            it.text = mEntity.like_num ?: "0"
        }
        mTvLikeMe?.let {
            it.text = mEntity.be_like_num ?: "0"
        }
        mTvBrowse?.let {
            it.text = mEntity.be_browse_num ?: "0"
        }
        // Only an identity_status of exactly "1" gets the verified marker; null or any other value
        // gets the unverified one.
        if (TextUtils.equals(mEntity.identity_status, "1")) {
            mIvAvatar?.setMarkerImage(R.mipmap.icon_avatar_verify)
        } else {
            mIvAvatar?.setMarkerImage(R.mipmap.icon_avatar_un_verify)
        }
        // A null information_status leaves mTvUserInfoState as it was, and so does an unknown
        // value; "0" hides it, while "1", "2" and "3" each set text, color and left icon together
        // before showing it.
        mEntity.information_status?.let {
            when (it) {
                "0" -> {
                    mTvUserInfoState.visibility = View.GONE
                }
                "1" -> {
                    mTvUserInfoState.text = "资料审核已通过"
                    mTvUserInfoState.setTextColor(Color.parseColor("#6DA0FF"))
                    mTvUserInfoState.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_user_info_verify_ed, 0, 0, 0)
                    mTvUserInfoState.visibility = View.VISIBLE
                }
                "2" -> {
                    mTvUserInfoState.text = "资料正在审核中…"
                    mTvUserInfoState.setTextColor(Color.parseColor("#15AACA"))
                    mTvUserInfoState.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_user_info_verify_ing, 0, 0, 0)
                    mTvUserInfoState.visibility = View.VISIBLE
                }
                "3" -> {
                    mTvUserInfoState.text = "资料审核未通过！"
                    mTvUserInfoState.setTextColor(Color.parseColor("#FFA35E"))
                    mTvUserInfoState.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_user_info_verify_fail, 0, 0, 0)
                    mTvUserInfoState.visibility = View.VISIBLE
                }
                else -> {
                    // ignore
                }
            }
        }
    }

    /**
     * Runs on the main thread, so the view updates in setUserInfoData happen on the UI thread
     * whichever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserInfoDataChange(event: UserInfoChangeEvent) {
        setUserInfoData(event.mEntity)
    }

    /**
     * 获取客服信息
     */
    private fun getCustomerServiceData() {
        // A failed or non-success result leaves mCustomerServiceEntity null, so the next tap sends
        // the request again.
        requestHttpData("getCustomerServiceData", getProvider(UserServiceProvider::class.java)
                .getCustomerServiceData(), object : BaseResultObserver<CustomerServiceEntity>() {
            override fun onRequestComplete(result: CustomerServiceEntity?) {
                result?.let {
                    if (it.isReqSuccess()) {
                        mCustomerServiceEntity = it.data
                        onToCustomerService()
                    }
                }
            }
        })
    }

    /**
     * 获取当前用户收到的情书的数量，用来显示数字红点
     */
    private fun getLoveLetterCount() {
        val provider = getProvider(UserServiceProvider::class.java)
        // The id is read from the cache when the call is made and is null if no profile is cached;
        // the request is sent with it either way.
        val userInfoData = CacheDataUtils.getUserInfoData()
        requestHttpData("getLoveLetterCount", provider.getLoveLetterCount(
                userInfoData?.id
        ), object : BaseResultObserver<LoveLetterCountEntity>() {
            override fun onRequestComplete(result: LoveLetterCountEntity?) {
                // The badge and its flag are reset first, so a failed or empty response hides a
                // count shown earlier; only a successful response with a count above 0 shows it,
                // for example count 3 shows "3".
                mIvLoveLetterCount?.visibility = View.GONE
                hasLoveLetterRedDot = false
                result?.let {
                    if (it.isReqSuccess() && (it.data?.count ?: 0) > 0) {
                        mIvLoveLetterCount?.visibility = View.VISIBLE
                        mIvLoveLetterCount?.text = it.data.count.toString()
                        hasLoveLetterRedDot = true
                    }
                }
                // Called on every completion, success or not, so the shared badge is worked out
                // again after each response.
                showRedDot()
            }

        })
    }

    /**
     * Passes 0 as the first argument when any of the three flags is true and 4 when all are false;
     * the second argument is always 0.
     */
    private fun showRedDot() {
        if (hasLoveLetterRedDot || hasLikeMeRedDot || hasLookMeRedDot) {
            (activity as? MainActivity)?.changeMineMsgCount(0, 0)
        } else {
            (activity as? MainActivity)?.changeMineMsgCount(4, 0)
        }
    }

    /**
     * 跳转“超级曝光”的h5页面
     */
    private fun onSuperExposure() {
        WebH5Activity.start(activity, "超级曝光", "https://www.app-host.example/webview-pages/super-exposure.html")
    }

    /**
     * 跳转“多维软文推广”的h5页面
     */
    private fun onSoftTextPromotion() {
        WebH5Activity.start(activity, "多维软文推广", "https://www.app-host.example/webview-pages/soft-promotion.html")
    }

    /**
     * 跳转“分享给好友”的h5页面
     */
    private fun onShareFriend() {
        // The share page receives mUserId, which stays empty until setUserInfoData has run.
        WebH5Activity.start(activity, "分享给好友", "https://www.app-host.example/webview-pages/share.html?uid=${mUserId}")
    }

    /**
     * 跳转“帮助与反馈”的h5页面
     */
    private fun onHelpFeedback() {
        WebH5Activity.start(activity, "帮助与反馈", "https://www.app-host.example/webview-pages/help.html")
    }

    /**
     * 客服入口的跳转逻辑
     */
    private fun onToCustomerService() {
        // Does nothing while the entity is null; otherwise opens a session with the service
        // user_id and a fixed title.
        mCustomerServiceEntity?.let {
            SessionContentActivity.start(
                    activity, it.user_id, "系统客服", true, "1")
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onH5LinkBuy(event: H5LinkBuyEvent) {
        // event.type is passed in both the second and the last position, with an empty string
        // after the first of them.
        SelectPayActivity.start(activity, event.type, "", event.price, event.info, event.type)
    }

    /**
     * 获取当日点赞我的、浏览我的的数量
     */
    private fun getCurrentDayLikeCountData() {
        requestHttpData("getCurrentDayLikeCountData", getProvider(UserServiceProvider::class.java)
                .getCurrentDayLikeCountData(), object : BaseResultObserver<CurrentDayLikeCountEntity>() {
            override fun onRequestComplete(result: CurrentDayLikeCountEntity?) {
                result?.let {
                    // Unlike the love-letter request, a failed or data-less response leaves both
                    // daily labels and both flags as they were, and showRedDot then reuses the old
                    // flags.
                    if (it.isReqSuccess()) {
                        it.data?.let {
                            // A count of 0 or less hides the label and clears the flag; a count of
                            // 5 shows "+5" and sets it.
                            if (it.be_like_count > 0) {
                                mTvCurrentDayLikeMe.text = "+${it.be_like_count}"
                                mTvCurrentDayLikeMe.visibility = View.VISIBLE
                                hasLikeMeRedDot = true
                            } else {
                                mTvCurrentDayLikeMe.visibility = View.GONE
                                hasLikeMeRedDot = false
                            }
                            if (it.be_browse_count > 0) {
                                mTvCurrentDayLookMe.text = "+${it.be_browse_count}"
                                mTvCurrentDayLookMe.visibility = View.VISIBLE
                                hasLookMeRedDot = true
                            } else {
                                mTvCurrentDayLookMe.visibility = View.GONE
                                hasLookMeRedDot = false
                            }
                        }
                    }
                }
                showRedDot()
            }
        })
    }

    /**
     * 获取编辑的后台接口，在后台接口调用成功后判断弹出审核不通过弹窗
     */
    private fun getIdentityVerifyData() {
        requestHttpData("getIdentityVerifyData", getProvider(UserServiceProvider::class.java)
                .getIdentityVerifyData(), object : BaseResultObserver<BaseEntity>(false, false) {
            override fun onRequestComplete(result: BaseEntity?) {
                result?.let {
                    if (it.isReqSuccess()) {
                        // The "isNeedShow" preference defaults to true and is set to false right
                        // after the dialog is shown, so later calls skip the dialog while the
                        // stored value stays false; the value is only cleared when an activity is
                        // attached.
                        if (SPUtils.getBoolean("isNeedShow", true)) {
                            activity?.let { act ->
                                ToEditInfoDialog(act, "3", it.msg).show()
                                SPUtils.saveBoolean("isNeedShow", false)
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * 接收到消息时，重新检查资料审核状态，以便再次显示弹窗
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun showTipDialog(event: CheckEditInfoEntity) {
        // The event's content is not read; any CheckEditInfoEntity simply starts the check again.
        checkUserInfoData()
    }

    /**
     * 获取用户信息，审核不通过时，弹出审核不通过弹窗
     */
    private fun checkUserInfoData() {
        // Asks the server for a fresh profile instead of reading the cache; only an
        // information_status of "3" goes on to getIdentityVerifyData, so the dialog step runs for
        // that status alone.
        requestHttpData("getUserInfoData", getProvider(UserServiceProvider::class.java)
                .getUserInfoData(), object : BaseResultObserver<UserInfoEntity>() {
            override fun onRequestComplete(result: UserInfoEntity?) {
                result?.let {
                    if (it.isReqSuccess()) {
                        it.data?.let {
                            if (TextUtils.equals(it.information_status, "3")) {
                                getIdentityVerifyData()
                            }
                        }
                    }
                }
            }
        })
    }
}
