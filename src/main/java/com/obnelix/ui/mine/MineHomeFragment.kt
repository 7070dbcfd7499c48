/*
 * Drives the "mine" home screen. It wires header views and a fixed three-column menu grid to other
 * activities, and sizes two banner images from the screen width. On every resume it refreshes the
 * profile views from cached user info and starts three requests that update the badge views. The
 * love-letter callback and the daily-count callback share the red-dot flags and counts, and each
 * one ends in showRedDot, which sends a combined total to MainActivity. EventBus subscribers
 * repaint the profile, open the pay screen, or start a two-request check that can end in a
 * one-time dialog.
 */
package com.obnelix.ui.mine

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.obnelix.R
import com.obnelix.adapter.MineHomeItemAdapter
import com.obnelix.dialog.ToEditInfoDialog
import com.obnelix.event.UpdateUserInfoEvent
import com.obnelix.event.UserInfoChangeEvent
import com.obnelix.listener.OnMultiClickListener
import com.obnelix.provider.TaskProvider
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
import com.obnelix.ui.mine.user.edit.PersonCenterActivity
import com.obnelix.ui.mine.user.info.UserInfoDataNewActivity
import com.obnelix.ui.mine.user.profile.ProfileBaseUserFirstStepNewActivity
import com.obnelix.ui.mine.user.profile.ProfileCenterActivity
import com.obnelix.ui.mine.user.yyd.MyYouYouDouActivity
import com.obnelix.ui.mine.user.yyd.ShareCenterActivity
import com.obnelix.ui.mine.user.yyd.YydMissionEntity
import com.obnelix.ui.mine.user.zmg.ZmgCenterActivity
import com.obnelix.ui.mine.user.zmg.ZmgCenterDetailActivity
import com.obnelix.ui.pay.SelectPayActivity
import com.obnelix.ui.start.guide.ChooseUseTypeActivity
import com.obnelix.ui.vip.VipHomeActivity
import com.obnelix.utils.CacheDataUtils
import com.obtalio.tbcommon.base.activity.WebH5Activity
import com.obtalio.tbcommon.base.entity.BaseEntity
import com.obtalio.tbcommon.base.fragment.BaseFragment
import com.obtalio.tbcommon.event.H5LinkBuyEvent
import com.obtalio.tbcommon.imageloader.loader.ImageLoader
import com.obtalio.tbcommon.net.BaseResultObserver
import com.obtalio.tbcommon.utils.ClipboardUtils
import com.obtalio.tbcommon.utils.SPUtils
import com.obtalio.tbcommon.utils.ToolsUtil
import com.obtalio.tbcommon.weight.RoundImageView

import java.math.BigDecimal

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MineHomeFragment : BaseFragment() {
    /**
     * Red-dot flags and counts are written by the request callbacks and read together by
     * showRedDot. Each callback clears its own flags and count before applying a result, so a
     * failed request turns its part of the red dot off.
     */
    private var hasLikeMeRedDot = false
    private var hasLookMeRedDot = false
    private var hasLoveLetterRedDot = false
    private var likeCount = 0
    private var loveLetterCount = 0
    /**
     * Kept as a field because setUserInfoData toggles isShow on the adapter's first item after the
     * grid is built.
     */
    private var mineHomeItemAdapter: MineHomeItemAdapter? = null
    /**
     * Filled by getCustomerServiceData just before onToCustomerService reads it.
     */
    private var mCustomerServiceEntity: CustomerServiceEntity? = null

    /**
     * Holds the id shown in mTvUserId. It stays empty until setUserInfoData runs, so the copy
     * click does nothing before that.
     */
    private var mUserId = ""

    override fun setContentLayoutId(): Int {
        return R.layout.fragment_mine_home
    }

    override fun initData() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The grid is built before the header listeners are attached. setUserInfoData, called
        // later from onResume, expects the adapter to exist.
        setItemData()
        requireView().findViewById<ImageView?>(R.id.mIvSetting)?.setOnClickListener(View.OnClickListener { v: View ->
            SettingActivity.start(
                context
            )
        })

        requireView().findViewById<FrameLayout?>(R.id.mIvMyEnvelope)?.setOnClickListener(View.OnClickListener { v: View ->
            MyEnvelopeActivity.start(
                context
            )
        })

        // Which edit screen opens depends on the cached step. "1" opens ChooseUseTypeActivity and
        // "2" opens ProfileBaseUserFirstStepNewActivity. Any other value, including missing cached
        // info, opens PersonCenterActivity.
        requireView().findViewById<ImageView?>(R.id.mIvEdit)
            ?.setOnClickListener(View.OnClickListener { v: View? ->
                val userInfoData = CacheDataUtils.getUserInfoData()
                val stepStr = userInfoData?.step
                if ("1" == stepStr) {
                    ChooseUseTypeActivity.start(context)
                } else if ("2" == stepStr) {
                    ProfileBaseUserFirstStepNewActivity.start(context)
                } else {
                    PersonCenterActivity.start(context)
                }
            })

        requireView().findViewById<FrameLayout?>(R.id.mLayoutMyLike)
            ?.setOnClickListener(View.OnClickListener { v: View ->
                MyLikeActivity.start(
                    context
                )
            })

        requireView().findViewById<FrameLayout?>(R.id.mLayoutLikeMe)?.setOnClickListener(
            View.OnClickListener { v: View -> LookActivity.start(context, LookActivity.TYPE_WHO_LIKE) })

        requireView().findViewById<FrameLayout?>(R.id.mLayoutLookMe)?.setOnClickListener(
            View.OnClickListener { v: View -> LookActivity.start(context, LookActivity.TYPE_WHO_LOOK) })

        requireView().findViewById<AppCompatImageView?>(R.id.mTvVipPic)
            ?.setOnClickListener(View.OnClickListener { v: View ->
                VipHomeActivity.start(
                    context
                )
            })

        requireView().findViewById<AppCompatImageView>(R.id.mIvRight)
            .setOnClickListener { v: View? ->
                MyYouYouDouActivity.start(
                    context, false
                )
            }

        // The id is copied and the toast shown only when mUserId is non-empty, which means
        // setUserInfoData has already run at least once.
        requireView().findViewById<TextView?>(R.id.mTvUserId)?.setOnClickListener(View.OnClickListener { v: View? ->
            if (!TextUtils.isEmpty(
                    mUserId
                )
            ) {
                ClipboardUtils.copyStrToClipboard(context, mUserId)
                showToast("复制成功")
            }
        })

        requireView().findViewById<RoundImageView>(R.id.mIvAvatar)
            .setOnClickListener(object : OnMultiClickListener() {
                public override fun onMultiClick(v: View) {
                    UserInfoDataNewActivity.start(context)
                    SPUtils.saveBoolean("isClickAvatar", true)
                    requireView().findViewById<FrameLayout>(R.id.mTvAvatarTips).visibility = View.INVISIBLE
                }
            })

        // Both banners get the same fixed aspect ratio. The width is 48% of the first value from
        // getSystemDisplay, and the height is about 0.4444 of that width. setScale(0, 0) uses
        // rounding mode 0 (ROUND_UP), so fractions round away from zero. Example: 1080 gives
        // 518.4, which becomes 519; then 519 * 0.4444 = 230.64, which becomes 231.
        val screenWidth = ToolsUtil.getSystemDisplay(context)[0]
        //图片固定宽高比
        val wValue = screenWidth * 0.48
        val wIntValue = BigDecimal(wValue).setScale(0, 0).toInt()
        val hIntVale = BigDecimal(wIntValue * 0.4444).setScale(0, 0).toInt()

        // New LayoutParams replace whatever the layout file set, including margins and rules. With
        // no rule added, the VIP banner sits at the parent's top-left corner.
        val layoutParams = RelativeLayout.LayoutParams(wIntValue, hIntVale)
        requireView().findViewById<AppCompatImageView>(R.id.mTvVipPic).layoutParams = layoutParams

        val layoutParamsRight = RelativeLayout.LayoutParams(wIntValue, hIntVale)
        // Only the right banner gets ALIGN_PARENT_RIGHT, so the two equal-sized banners end up on
        // opposite sides.
        layoutParamsRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        requireView().findViewById<AppCompatImageView>(R.id.mIvRight).layoutParams = layoutParamsRight
    }

    private fun setItemData() {
        // Order matters here. setUserInfoData reads index 0, which must remain the certification
        // entry. Each entry carries either an Intent or a lambda, and the click handler below
        // checks the Intent first.
        val itemList: MutableList<MineHomeItemEntity> = ArrayList()
        itemList.add(MineHomeItemEntity(R.mipmap.icon_mine_my_rz, "认证中心", "", null) { this.onRenZheng() })

        itemList.add(
            MineHomeItemEntity(
                R.mipmap.icon_mine_my_dynamic,
                "我的动态",
                "",
                Intent(
                    context,
                    MyPostActivity::class.java
                ),
                null
            )
        )
        itemList.add(MineHomeItemEntity(R.mipmap.icon_mine_super_exposure, "超级曝光", "", null) { this.onSuperExposure() })
        itemList.add(MineHomeItemEntity(R.mipmap.icon_mine_soft_text_promotion, "多维软文推广", "助力脱单", null) { this.onSoftTextPromotion() })
        itemList.add(MineHomeItemEntity(R.mipmap.icon_mine_share_friend, "分享给好友", "", null) { this.onShareFriend() })
        // The recruiter entry reads zmg_status from the cached user info. "0", "2" and "3" open
        // ZmgCenterActivity and "1" opens the detail screen. Any other value, or no cached info,
        // leaves the click doing nothing.
        itemList.add(
            MineHomeItemEntity(
                R.mipmap.icon_mine_hnzmg,
                "脱单招募官",
                "",
                null) {
            val userInfoData = CacheDataUtils.getUserInfoData()
            when (userInfoData?.zmg_status) {
                "0", "2", "3" -> {
                    ZmgCenterActivity.start(activity)
                }

                "1" -> {
                    ZmgCenterDetailActivity.start(activity)
                }
            }
        })

        // Three columns with scrolling turned off in both directions. The grid therefore lays out
        // all six entries and never scrolls on its own.
        val layoutManager: GridLayoutManager =
            object : GridLayoutManager(context, 3) {
                public override fun canScrollVertically(): Boolean {
                    return false
                }

                public override fun canScrollHorizontally(): Boolean {
                    return false
                }
            }
        requireView().findViewById<RecyclerView?>(R.id.mRecyclerView)?.layoutManager = layoutManager
        mineHomeItemAdapter = MineHomeItemAdapter(itemList)
        requireView().findViewById<RecyclerView?>(R.id.mRecyclerView)?.adapter = mineHomeItemAdapter
        // A click starts the entry's Intent when one is set. Otherwise it invokes the lambda, and
        // when both are null nothing happens.
        mineHomeItemAdapter?.setOnItemClickListener { mAdapter: BaseQuickAdapter<*, *>, v: View, position: Int ->
            val entity: MineHomeItemEntity? = mineHomeItemAdapter?.getItem(position)
            if (entity?.intent != null) {
                startActivity(entity.intent)
            } else if (entity?.onVoidData != null) {
                entity.onVoidData!!.invoke()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Missing cached info only posts UpdateUserInfoEvent. The profile views then keep their
        // previous content until a UserInfoChangeEvent reaches onUserInfoDataChange.
        val mUserInfoData = CacheDataUtils.getUserInfoData()
        if (mUserInfoData == null) {
            EventBus.getDefault().post(UpdateUserInfoEvent())
        } else {
            setUserInfoData(mUserInfoData)
        }
        // The tip is visible until the avatar has been clicked once. After that the saved flag
        // keeps it hidden on every resume.
        if (SPUtils.getBoolean("isClickAvatar", false)) {
            requireView().findViewById<FrameLayout>(R.id.mTvAvatarTips).visibility = View.INVISIBLE
        } else {
            requireView().findViewById<FrameLayout>(R.id.mTvAvatarTips).visibility = View.VISIBLE
        }
        // The three requests run independently and their callbacks may arrive in any order.
        // showRedDot re-reads every flag each time, so its final call reflects both the
        // love-letter and daily-count results.
        getLoveLetterCount()
        getCurrentDayLikeCountData()
        getMissionList()
        // Only the VIP badge's visibility depends on the privilege. The nickname colour is the
        // same in both branches.
        if (CacheDataUtils.hasVipPrivilege()) {
            requireView().findViewById<AppCompatImageView>(R.id.mIvVip).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.mTvNickname)
                .setTextColor(getColorRes(R.color.color_191b20))
        } else {
            requireView().findViewById<AppCompatImageView>(R.id.mIvVip).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.mTvNickname)
                .setTextColor(getColorRes(R.color.color_191b20))
        }
    }

    private fun setUserInfoData(mEntity: UserInfoEntity) {//获取用户信息 更新UI
        requireView().findViewById<TextView>(R.id.mTvNickname).setText(mEntity.nickname)
        // Kotlin string concatenation renders a null id as "null" in the label, while mUserId
        // falls back to "". In that case the copy click stays inactive.
        requireView().findViewById<TextView>(R.id.mTvUserId).text = "ID:" + mEntity.id
        mUserId = mEntity.id ?: ""
        val avatar: RoundImageView? = requireView().findViewById(R.id.mIvAvatar)
        if (avatar != null) {
            context?.let { it1 ->
                if ("1" == mEntity.sex) {
                    ImageLoader.with(it1).setNetworkUrl(mEntity.avatar)
                        .setPlaceHolderResId(R.mipmap.ic_avtar_default_nan)
                        .into(avatar)
                } else if ("2" == mEntity.sex) {
                    ImageLoader.with(it1)
                        .setNetworkUrl(mEntity.avatar)
                        .setPlaceHolderResId(R.mipmap.ic_avtar_default_nv)
                        .into(avatar)
                } else {
                    avatar.setImageResource(R.mipmap.ic_avtar_default_nan)
                }
            }
        }

        // A null counter is shown as "0" before the fixed suffix is appended.
        requireView().findViewById<TextView?>(R.id.mTvLikeNum)?.text = (mEntity.like_num ?: "0") + "人我关注的"
        requireView().findViewById<TextView?>(R.id.mTvLikeMe)?.text = (mEntity.be_like_num ?: "0") + "人关注我"
        requireView().findViewById<TextView?>(R.id.mTvBrowse)?.text = (mEntity.be_browse_num ?: "0") + "次看过我 "
        // An identity_status of "1" selects the rz2 icon; every other value, including null,
        // selects rz1.
        if (TextUtils.equals(mEntity.identity_status, "1")) {
            requireView().findViewById<AppCompatImageView>(R.id.mIvVerifyStatus)
                .setImageResource(R.drawable.icon_mine_rz2)
        } else {
            requireView().findViewById<AppCompatImageView>(R.id.mIvVerifyStatus)
                .setImageResource(R.drawable.icon_mine_rz1)
        }

        // A status of "3" in any of identity, profession or education sets isShow on item 0, the
        // certification entry. notifyDataSetChanged then redraws the whole grid, not just that
        // item.
        if ((TextUtils.equals(mEntity.identity_status, "3")
                    || TextUtils.equals(mEntity.profession_status, "3"))
            || TextUtils.equals(mEntity.education_status, "3")
        ) {
            val item = mineHomeItemAdapter?.data?.get(0)
            item?.isShow = true
            mineHomeItemAdapter?.notifyDataSetChanged()
        } else {
            val item = mineHomeItemAdapter?.data?.get(0)
            item?.isShow = false
            mineHomeItemAdapter?.notifyDataSetChanged()
        }

        // INVISIBLE keeps the error mark's space in the layout, so showing and hiding it does not
        // shift neighbouring views.
        if (TextUtils.equals(mEntity.information_status, "3")) {
            requireView().findViewById<AppCompatImageView>(R.id.mIvEditError).visibility = View.VISIBLE
        } else {
            requireView().findViewById<AppCompatImageView>(R.id.mIvEditError).visibility = View.INVISIBLE
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserInfoDataChange(event: UserInfoChangeEvent) {
        setUserInfoData(event.mEntity)
    }

    /**
     * Returns the last lastIndex characters. A string no longer than lastIndex comes back whole.
     * Example: "12345678" with 4 gives "5678", and "abc" with 4 gives "abc".
     */
    private fun getLastString(string: String, lastIndex: Int): Any {
        if (string.length <= lastIndex) {
            return string
        }
        return string.substring(string.length - lastIndex)
    }

    /**
     * On a successful response the entity is stored and the chat session opens straight away. A
     * failed or null response opens nothing.
     */
    private fun getCustomerServiceData() {//获取客服ID
        requestHttpData(
            "getCustomerServiceData",
            getProvider(UserServiceProvider::class.java).customerServiceData,
            object : BaseResultObserver<CustomerServiceEntity>() {
                public override fun onRequestComplete(result: CustomerServiceEntity?) {
                    if (result != null && result.isReqSuccess) {
                        mCustomerServiceEntity = result.data
                        onToCustomerService()
                    }
                }
            })
    }

    private fun getLoveLetterCount() {//获取情书未查看数量
        requestHttpData(
            "getLoveLetterCount",
            getProvider(UserServiceProvider::class.java)
                .getLoveLetterCount(CacheDataUtils.getUserInfoData()?.id),
            object : BaseResultObserver<LoveLetterCountEntity?>() {
                // The badge, flag and count are reset first. As a result, a failed request or a
                // zero count both leave the badge hidden and the love-letter part of the red dot
                // off.
                public override fun onRequestComplete(result: LoveLetterCountEntity?) {
                    requireView().findViewById<TextView?>(R.id.mIvLoveLetterCount)?.visibility = View.GONE
                    hasLoveLetterRedDot = false
                    loveLetterCount = 0
                    if (result != null && result.isReqSuccess) {
                        // A null data or count is treated as 0. A count of 3 shows "+3", sets the
                        // flag and stores 3 for showRedDot.
                        if (result.data?.count ?: 0 > 0) {
                            requireView().findViewById<TextView?>(R.id.mIvLoveLetterCount)?.visibility = View.VISIBLE
                            requireView().findViewById<TextView?>(R.id.mIvLoveLetterCount)
                                ?.text = "+" + result.data.count
                            hasLoveLetterRedDot = true
                            loveLetterCount = result.data.count
                        }
                    }
                    showRedDot()
                }
            })
    }

    private fun showRedDot() {//根据消息显示小红点数量
        // If any flag is set, MainActivity receives 0 and the sum of loveLetterCount and
        // likeCount; otherwise it receives 4 and 0. Example: 2 letters, 3 likes and 1 view give 2
        // + 4 = 6. Nothing is sent when the host is not a MainActivity.
        if (hasLoveLetterRedDot || hasLikeMeRedDot || hasLookMeRedDot) {
            if (activity is MainActivity) {
                (activity as MainActivity).changeMineMsgCount(0, loveLetterCount + likeCount)
            }
        } else {
            if (activity is MainActivity) {
                (activity as MainActivity).changeMineMsgCount(4, 0)
            }
        }
    }

    /**
     * Opens a fixed web page in WebH5Activity under the given title. The same pattern is used for
     * the promotion and help entries.
     */
    private fun onSuperExposure() { //超级曝光
        WebH5Activity.start(
            activity,
            "超级曝光",
            "https://web.app.example/webview-pages/super-exposure125.html"
        )
    }

    /**
     * Skipped when the fragment is detached and activity is null.
     */
    private fun onRenZheng() { //认证中心
        activity?.let { ProfileCenterActivity.start(it) }
    }

    private fun onSoftTextPromotion() { //多维软文推广
        WebH5Activity.start(
            activity,
            "多维软文推广",
            "https://web.app.example/webview-pages/soft-promotion125.html"
        )
    }

    private fun onShareFriend() { //分享好友
        ShareCenterActivity.start(activity)
    }

    private fun onHelpFeedback() { //帮助与反馈
        WebH5Activity.start(
            activity,
            "帮助与反馈",
            "https://web.app.example/webview-pages/help.html"
        )
    }

    private fun onToCustomerService() {
        // Does nothing until getCustomerServiceData has stored an entity. The session is started
        // with a fixed title and fixed flag arguments.
        if (mCustomerServiceEntity != null) {
            SessionContentActivity.start(
                activity, mCustomerServiceEntity!!.user_id, "系统客服",
                true, "1"
            )
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onH5LinkBuy(event: H5LinkBuyEvent) { //h5链接购买
        SelectPayActivity.start(
            activity,
            event.type,
            "",
            event.price,
            event.info,
            event.type,
        )
    }

    private fun getCurrentDayLikeCountData() { //获取今日点赞及查看数量
        requestHttpData(
            "getCurrentDayLikeCountData",
            getProvider(UserServiceProvider::class.java).getCurrentDayLikeCountData(),
            object : BaseResultObserver<CurrentDayLikeCountEntity?>() {
                public override fun onRequestComplete(result: CurrentDayLikeCountEntity?) {
                    // The count and both flags are cleared before the result is checked. When the
                    // request fails, the two badge views keep their old visibility, but the red
                    // dot stops counting them.
                    likeCount = 0
                    hasLikeMeRedDot = false
                    hasLookMeRedDot = false
                    if (result != null && result.isReqSuccess && result.data != null) {
                        // likeCount ends as the sum of likes and views for the day. Example:
                        // be_like_count 2 and be_browse_count 5 show "+2" and "+5" and leave
                        // likeCount at 7.
                        if (result.data.be_like_count > 0) {
                            requireView().findViewById<TextView>(R.id.mTvCurrentDayLikeMe)
                                .text = "+" + result.data.be_like_count
                            requireView().findViewById<TextView>(R.id.mTvCurrentDayLikeMe)
                                .visibility = View.VISIBLE
                            hasLikeMeRedDot = true
                            likeCount += result.data.be_like_count
                        } else {
                            requireView().findViewById<TextView>(R.id.mTvCurrentDayLikeMe)
                                .visibility = View.GONE
                            hasLikeMeRedDot = false
                        }
                        if (result.data.be_browse_count > 0) {
                            requireView().findViewById<TextView>(R.id.mTvCurrentDayLookMe)
                                .text = "+" + result.data.be_browse_count
                            requireView().findViewById<TextView>(R.id.mTvCurrentDayLookMe)
                                .visibility = View.VISIBLE
                            hasLookMeRedDot = true
                            likeCount += result.data.be_browse_count
                        } else {
                            requireView().findViewById<TextView>(R.id.mTvCurrentDayLookMe)
                                .visibility = View.GONE
                            hasLookMeRedDot = false
                        }
                    }
                    showRedDot()
                }
            })
    }

    /**
     * The dialog shows at most once. isNeedShow defaults to true and is saved as false right after
     * the dialog appears. It is skipped when activity is null, and the flag is then left unchanged
     * for a later try.
     */
    private fun getIdentityVerifyData() {
        requestHttpData(
            "getIdentityVerifyData",
            getProvider(UserServiceProvider::class.java).getIdentityVerifyData(),
            object : BaseResultObserver<BaseEntity?>(false, false) {
                public override fun onRequestComplete(result: BaseEntity?) {
                    if (result != null && result.isReqSuccess) {
                        if (SPUtils.getBoolean("isNeedShow", true)) {
                            activity?.let {
                                ToEditInfoDialog(
                                    it,
                                    "3",
                                    result.msg
                                ).show()
                                SPUtils.saveBoolean("isNeedShow", false)
                            }
                        }
                    }
                }
            })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun showTipDialog(event: CheckEditInfoEntity) {
        checkUserInfoData()
    }

    private fun checkUserInfoData() {
        // Asks the server for fresh user info instead of reading the cache. Only
        // information_status "3" continues the chain; every other result stops here.
        requestHttpData(
            "getUserInfoData",
            getProvider(UserServiceProvider::class.java)
                .getUserInfoData(), object : BaseResultObserver<UserInfoEntity?>() {
                public override fun onRequestComplete(info: UserInfoEntity?) {
                    if (info != null && info.isReqSuccess) {
                        if (info.data != null) {
                            if (TextUtils.equals(info.data.information_status, "3")) {
                                getIdentityVerifyData()
                            }
                        }
                    }
                }
            })
    }

    private fun getMissionList() {
        requestHttpData(
            "getMissionList",
            getProvider(TaskProvider::class.java).taskList(),
            object : BaseResultObserver<YydMissionEntity?>(false, false) {
                override fun onRequestComplete(info: YydMissionEntity?) {
                    // A successful response hides the dot first, then shows it again if any task
                    // has status "1", stopping at the first match. A failed request leaves the dot
                    // as it was.
                    if (info != null && info.isReqSuccess) {
                        requireView().findViewById<View>(R.id.mViewPoint).visibility = View.GONE
                        // The response data is cast directly to a list of YydMissionEntity before
                        // the loop reads each status.
                        val mList: List<YydMissionEntity> =
                            info.data as List<YydMissionEntity>
                        for (mEntity in mList) {
                            if (TextUtils.equals(mEntity.status, "1")) {
                                requireView().findViewById<View>(R.id.mViewPoint).visibility = View.VISIBLE
                                break
                            }
                        }
                    }
                }
            })
    }
}
