/*
 * Shows a paged feed of posts in a pull-to-refresh list, under a header with a back button, a send
 * button and an optional banner taken from the launching intent. initData starts four independent
 * requests: the first page of posts, the exchange plan, the send allowance (canSend) and the post
 * requirement (authenticateType). Tapping send goes through checkRealeaseDynamic, which checks the
 * requirement, then toReleaseDynamic, which checks VIP, then canSend, and otherwise offers an
 * exchange whose success sets canSend. Pull-down refresh and ReleaseDynamicSucEvent both reset
 * mPageNo to 1 and reload the list together with the requirement. onResume re-runs check, and
 * onResume and onPause post opposite SquarePreviewEvent values.
 */
package com.obnelix.ui.square.personals

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.andview.refreshview.XRefreshView
import com.bigkoo.convenientbanner.ConvenientBanner
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.bigkoo.convenientbanner.holder.Holder
import com.hjq.toast.ToastUtils
import com.obnelix.R
import com.obnelix.adapter.DynamicListAdapter
import com.obnelix.dialog.DeleteDynamicDialog
import com.obnelix.dialog.ToAuthDialog
import com.obnelix.dialog.ToEditInfoDialog
import com.obnelix.dialog.ToIdentityAuthingDialog
import com.obnelix.dialog.UserYydUseDialogNew
import com.obnelix.dialog.VipBuyInfoDialog
import com.obnelix.event.ReleaseDynamicSucEvent
import com.obnelix.event.SquarePreviewEvent
import com.obnelix.event.UpdateUserInfoEvent
import com.obnelix.popup.DynamicDetailMorePopup
import com.obnelix.popup.DynamicDetailSharePopup
import com.obnelix.provider.DynamicServiceProvider
import com.obnelix.provider.UserServiceProvider
import com.obnelix.provider.VipServiceProvider
import com.obnelix.ui.dynamic.detail.DynamicAuthenticateTypeEntity
import com.obnelix.ui.dynamic.detail.DynamicDetailActivity
import com.obnelix.ui.dynamic.people.OtherPeopleInfoNewActivity
import com.obnelix.ui.dynamic.release.ReleaseDynamicMarriageActivity
import com.obnelix.ui.dynamic.report.ReportActivity
import com.obnelix.ui.main.UserInfoEntity
import com.obnelix.ui.mine.user.info.UserInfoDataNewActivity
import com.obnelix.ui.mine.user.profile.ProfileJobActivity
import com.obnelix.ui.mine.user.yyd.YydCheckEntity
import com.obnelix.ui.mine.user.yyd.YydUsePlansEntity
import com.obnelix.ui.square.DynamicListEntity
import com.obnelix.ui.square.PersonalsImageEntity
import com.obnelix.utils.CacheDataUtils
import com.obnelix.weight.ListRefreshHeader
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.base.activity.WebH5Activity
import com.obtalio.tbcommon.base.entity.BaseEntity
import com.obtalio.tbcommon.imageloader.loader.ImageLoader
import com.obtalio.tbcommon.net.BaseResultObserver
import com.umeng.analytics.MobclickAgent
import java.io.Serializable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import qiu.niorgai.StatusBarCompat

/**
 *
 * @Description: 相亲角动态列表
 */
class DynamicPersonalsActivity : BaseActionBarActivity() {

    /**
     * The base activity inflates this layout, so every findViewById below resolves against it.
     */
    override fun setContentLayoutId(): Int {
        return R.layout.activity_dynamic_personals
    }

    /**
     * Page number for the next list request. It starts at 1 and goes up by one after each
     * successful load. Page 1 replaces the list contents, and any later page is appended to them.
     */
    private var mPageNo: Int = 1
    private var mAdapter: DynamicListAdapter? = null
    private var alphaMaxOffset = 0

    private var vipBuyInfoDialog: VipBuyInfoDialog? = null
    /**
     * This is assigned only when getDynamicAuthenticateType succeeds. checkRealeaseDynamic reads
     * it only once it is set, and asks for it again otherwise.
     */
    private lateinit var authenticateType: DynamicAuthenticateTypeEntity

    /**
     * Assigned in initHeaderView, so setBannerData must not run before the header has been
     * inflated.
     */
    private lateinit var mConvenientBanner: ConvenientBanner<PersonalsImageEntity.BannerEntity>

    override fun initView(savedInstanceState: Bundle?) {
        initStatusBarView()
        // Only onRefresh does any work. The other listener callbacks are left empty.
        findViewById<XRefreshView>(R.id.xRefreshView).setXRefreshViewListener(object : XRefreshView.XRefreshViewListener {

            override fun onRefresh() {
                // Resetting the page before the request makes the result replace the current list
                // instead of being appended to it.
                mPageNo = 1
                getDynamicListData()
                getDynamicAuthenticateType()
            }

            override fun onRefresh(isPullDown: Boolean) {}

            override fun onLoadMore(isSilence: Boolean) {}

            override fun onRelease(direction: Float) {}

            override fun onHeaderMove(headerMovePercent: Double, offsetY: Int) {
            }
        })
        findViewById<XRefreshView>(R.id.xRefreshView).setCustomHeaderView(ListRefreshHeader(this))
        findViewById<XRefreshView>(R.id.xRefreshView).setPinnedContent(true)
        // Paging is driven by the adapter's loadMoreModule, set up below, and not by this view.
        findViewById<XRefreshView>(R.id.xRefreshView).setAutoLoadMore(false)
        findViewById<XRefreshView>(R.id.xRefreshView).setMoveForHorizontal(true)
        findViewById<RecyclerView>(R.id.mRecyclerView)?.run {
            layoutManager = LinearLayoutManager(applicationContext)
        }
        // The adapter receives three callbacks: collect toggle, delete (behind a confirmation
        // dialog) and the more popup. In each callback the first argument is passed on as the
        // position and the second as the post entity.
        mAdapter = DynamicListAdapter(this, { data, type ->
            changeDynamicCollect(data, type)
        }, { data, type ->
            DeleteDynamicDialog(this) {
                deleteDynamic(data, type)
            }.show()
        }, { data, type ->
            DynamicDetailMorePopup(this, type.user_id ?: "", {
                DynamicDetailSharePopup(this).show(getRootView())
            }, {
                var userInfoData = CacheDataUtils.getUserInfoData()
                // The post's owner is compared with the cached user. Only the owner gets the
                // delete dialog, and anyone else is sent to ReportActivity with the post id.
                if (TextUtils.equals(type.user_id, userInfoData?.id)) {
                    DeleteDynamicDialog(this) {
                        deleteDynamic(data, type)
                    }.show()
                } else {
                    ReportActivity.start(this, type.id)
                }
            }).show(getRootView())
        })
        findViewById<RecyclerView>(R.id.mRecyclerView)?.run {
            adapter = mAdapter
        }
        // Opens the detail screen for the tapped row and passes the row position along. Rows whose
        // id is null or empty do nothing.
        mAdapter?.setOnItemClickListener { _, _, data ->
            mAdapter?.getItem(data)?.let {
                if (it.id.isNullOrEmpty()) {
                    return@setOnItemClickListener
                }
                DynamicDetailActivity.start(this, it.id, data, DynamicDetailActivity.TYPE_SQUARE)
            }
        }
        mAdapter?.loadMoreModule?.setOnLoadMoreListener {
            // mPageNo was already advanced by the last successful load, so this call requests the
            // following page.
            getDynamicListData()
        }
        // Must run after mAdapter is created, because the header is attached through mAdapter.
        initHeaderView()
        vipBuyInfoDialog = VipBuyInfoDialog(this)
    }

    /**
     * These requests run in parallel and may complete in any order. checkRealeaseDynamic handles a
     * tap that arrives before the requirement has loaded.
     */
    override fun initData() {
        getDynamicListData()
        getYydPopup()
        check()
        getDynamicAuthenticateType()
    }

    /**
     * @desc 头部视图
     */
    private fun initHeaderView() {
        val mHeaderView = layoutInflater.inflate(R.layout.header_dynamic_personals, null, false)
        mConvenientBanner = mHeaderView.findViewById(R.id.mConvenientBanner)
        mAdapter?.run {
            addHeaderView(mHeaderView)
        }
        mHeaderView.findViewById<FrameLayout>(R.id.mLayoutBack)?.run {
            setOnClickListener {
                onBackPressed()
            }
        }
        mHeaderView.findViewById<TextView>(R.id.mTvSend).setOnClickListener {
            checkRealeaseDynamic()
        }
        // Reads the list that start() stores under "data". The safe cast yields null if the extra
        // is missing or of another type. A null or empty list leaves mIvAd and the banner in their
        // layout defaults.
        var mList = intent.getSerializableExtra("data") as? MutableList<PersonalsImageEntity.BannerEntity>?
        if (mList != null && mList.isNotEmpty()) {
            mHeaderView.findViewById<ImageView>(R.id.mIvAd).visibility = View.GONE
            mConvenientBanner.visibility = View.VISIBLE
            setBannerData(mList)
        }
    }

    /**
     * @desc 跳转去发布
     */
    private fun toReleaseDynamic() {
        // VIP users can always post. Other users can post while canSend is true. Otherwise they
        // get a dialog built from yydUsePlansEntity, whose confirm button exchanges that plan's
        // no.
        if (CacheDataUtils.hasVipPrivilege()) {
            ReleaseDynamicMarriageActivity.start(this)
        } else {
            if (canSend) {
                MobclickAgent.onEvent(this, "square_matchmakingCorner_posting")
                ReleaseDynamicMarriageActivity.start(this)
            } else {
                val uyudn = UserYydUseDialogNew(this, "使用又又豆兑换发布次数",
                    "开通会员可随时发布相亲角帖",
                    "发布相亲角帖子",
                    "立即兑换", "${yydUsePlansEntity?.no}次",
                    yydUsePlansEntity?.unit_price
                ) {
                    yydExchange(yydUsePlansEntity?.no.toString())
                }
                uyudn.show()
            }
        }
    }

    /**
     * @desc 判断是否可以发布动态
     */
    private fun checkRealeaseDynamic() {
        // If the requirement has not loaded yet, the tap only requests it again and returns, so
        // the user has to tap once more after it arrives.
        if (!this::authenticateType.isInitialized) {
            getDynamicAuthenticateType()
            return
        }
        // Status "1" lets the user post directly. Any other status is routed by type to the check
        // that type needs.
        if (TextUtils.equals(authenticateType.status, "1")) {// 1：已认证
            toReleaseDynamic()
        } else {
            when (authenticateType.type) {
                "1" -> {// 资料信息
                    // A cached new_user of "0" counts as a complete profile. Otherwise the edit
                    // dialog opens with information_status, and nothing is shown when the cached
                    // user or that field is null.
                    if (CacheDataUtils.getUserInfoData()?.new_user == "0") {
                        toReleaseDynamic()
                    } else {
                        CacheDataUtils.getUserInfoData()?.information_status?.run {
                            ToEditInfoDialog(this@DynamicPersonalsActivity, this, "").show()
                        }
                    }
                }

                "2" -> {// 职业认证
                    // profession_status "1" can post and "2" gets a pending dialog with a hurry
                    // action. Any other value opens ProfileJobActivity, but only once checkIdAuth
                    // confirms identity verification.
                    when (CacheDataUtils.getUserInfoData()?.profession_status) {
                        "1" -> {// 认证通过
                            toReleaseDynamic()
                        }

                        "2" -> {
                            ToIdentityAuthingDialog(
                                this@DynamicPersonalsActivity, "square_matchmakingCorner_hurry"
                            ).showDialog(R.mipmap.ic_jobauth_ing, "职业认证中…", "你的职业正在认证中，点击催一下吧～")
                        }

                        else -> {
                            if (checkIdAuth(
                                    CacheDataUtils.getUserInfoData(),
                                    "实名认证后可使用职业认证哦"
                                )
                            ) {
                                ProfileJobActivity.start(this)
                            }
                        }
                    }
                }

                "3" -> {// 身份认证
                    // Works like the profession branch, but an unverified user is sent straight to
                    // ToAuthDialog.
                    when (CacheDataUtils.getUserInfoData()?.identity_status) {
                        "1" -> {// 认证通过
                            toReleaseDynamic()
                        }

                        "2" -> {
                            ToIdentityAuthingDialog(
                                this@DynamicPersonalsActivity, "square_matchmakingCorner_hurry"
                            ).show()
                        }

                        else -> {
                            ToAuthDialog(this@DynamicPersonalsActivity, "").show()
                        }
                    }
                }
            }
        }
    }

    /**
     * 设置沉浸式状态栏（浅色模式）
     */
    private fun initStatusBarView() {
        // Makes the status bar translucent with dark icons, because the header draws behind it.
        StatusBarCompat.translucentStatusBar(this, true)
        StatusBarCompat.changeToLightStatusBar(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReleaseDynamicSuc(event: ReleaseDynamicSucEvent) {
        mPageNo = 1
        getDynamicListData()
        getDynamicAuthenticateType()
    }

    /**
     * 动态列表
     */
    private fun getDynamicListData() {
        // On success the list is set or appended, depending on mPageNo. A page with fewer than 20
        // items (a null list counts as 0) ends paging; for example 12 items calls
        // loadMoreEnd(true), while 20 calls loadMoreComplete. A failure leaves mPageNo unchanged,
        // so the next load retries the same page. stopRefresh runs in both cases.
        requestHttpData("getDynamicListData",
            getProvider(
                DynamicServiceProvider::class.java
            ).getDynamicPersonalsListData(mPageNo),
            object : BaseResultObserver<DynamicListEntity>() {
                override fun onRequestComplete(result: DynamicListEntity?) {
                    if (result != null && result.isReqSuccess()) {
                        if (mPageNo == 1) {
                            mAdapter?.setNewInstance(result.data)
                        } else {
                            mAdapter?.addData(result.data)
                        }
                        if ((result.data?.size ?: 0) < 20) {
                            mAdapter?.loadMoreModule?.loadMoreEnd(true)
                        } else {
                            mAdapter?.loadMoreModule?.loadMoreComplete()
                        }
                        mPageNo++
                    } else {
                        mAdapter?.loadMoreModule?.loadMoreFail()
                    }
                    findViewById<XRefreshView>(R.id.xRefreshView)?.stopRefresh()
                }
            })
    }

    /**
     * Builds the banner pages with LocalImageHolderView. A click with type "1" opens url in the
     * web page. Type "2" treats url as a user id and opens the own profile or another user's
     * profile. Any other type is ignored.
     */
    private fun setBannerData(mList: MutableList<PersonalsImageEntity.BannerEntity>) {
        mConvenientBanner.visibility = View.VISIBLE
        val banner = mConvenientBanner.setPages(object : CBViewHolderCreator {
            override fun createHolder(itemView: View): LocalImageHolderView {
                return LocalImageHolderView(itemView)
            }

            override fun getLayoutId(): Int {
                return R.layout.item_banner_image
            }
        }, mList)?.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)?.setOnItemClickListener { position ->
            val mData = mList[position]
            when (mData.type) {
                "1" -> {// 1链接
                    WebH5Activity.start(
                        this@DynamicPersonalsActivity, "", mData.url
                    )
                }

                "2" -> {// 2用户
                    val userInfoData = CacheDataUtils.getUserInfoData()
                    if (TextUtils.equals(userInfoData?.id, mData.url)) {
                        UserInfoDataNewActivity.start(this@DynamicPersonalsActivity)
                    } else {
                        OtherPeopleInfoNewActivity.start(
                            this@DynamicPersonalsActivity, mData.url
                        )
                    }
                }
            }
        }
        // With more than one image the banner shows an indicator and loops. A single image neither
        // loops nor auto-turns.
        if (mList.size > 1) {
            banner?.setPageIndicator(
                intArrayOf(
                    R.drawable.shape_banner_indicator_false, R.drawable.shape_banner_indicator_true
                )
            )
            banner?.setCanLoop(true)
        } else {
            banner?.setCanLoop(false)
            banner?.stopTurning()
        }
    }

    companion object {
        /**
         * 启动
         */
        fun start(context: Context?, mList: List<PersonalsImageEntity.BannerEntity>?) {
            // The list is stored under "data", which is the key initHeaderView reads back. A null
            // context starts nothing.
            context?.run {
                val intent = Intent(this, DynamicPersonalsActivity::class.java)
                intent.putExtra("data", mList as Serializable)
                startActivity(intent)
            }
        }
    }

    /**
     * Banner page holder. initView caches the context and a center-cropped image view, and
     * updateUI loads the entry's image URL into it.
     */
    class LocalImageHolderView(itemView: View) : Holder<PersonalsImageEntity.BannerEntity>(itemView) {
        private var context: Context? = null
        private var mImageView: AppCompatImageView? = null
        override fun initView(itemView: View) {
            context = itemView.context
            mImageView = itemView.findViewById(R.id.ivImg)
            mImageView?.scaleType = ImageView.ScaleType.CENTER_CROP
        }

        override fun updateUI(data: PersonalsImageEntity.BannerEntity?) {
            ImageLoader.with(context).setNetworkUrl(data?.image).into(mImageView)
        }
    }

    /**
     * 收藏/取消收藏动态
     */
    private fun changeDynamicCollect(position: Int, data: DynamicListEntity) {
        showLoadDialog()
        requestHttpData("changeDynamicCollect", getProvider(
            DynamicServiceProvider::class.java
        ).changeDynamicCollect(data.id), object : BaseResultObserver<BaseEntity>() {
            override fun onRequestComplete(result: BaseEntity?) {
                dismissLoadDialog()
                if (result != null && result.isReqSuccess()) {
                    if (TextUtils.equals(data.is_collect, "1")) {
                        data.is_collect = "0"
                        showToast("取消收藏")
                    } else {
                        data.is_collect = "1"
                        showToast("收藏成功")
                    }
                    mAdapter?.setData(position, data)
                }
            }
        })
    }

    /**
     * @desc 删除动态
     */
    fun deleteDynamic(position: Int, entity: DynamicListEntity) {
        // On success shows the server message and removes the row at the position captured when
        // the dialog opened. On failure the list is left unchanged.
        showLoadDialog()
        requestHttpData("deleteDynamic", getProvider(
            DynamicServiceProvider::class.java
        ).deleteDynamic(entity.id), object : BaseResultObserver<BaseEntity>() {
            override fun onRequestComplete(result: BaseEntity?) {
                dismissLoadDialog()
                if (result != null && result.isReqSuccess()) {
                    showToast(result.msg)
                    mAdapter?.remove(position)
                }
            }
        })
    }

    // 开通会员界面数据
    private var yydUsePlansEntity: YydUsePlansEntity? = null

    private fun getYydPopup() {
        requestHttpData("getYydPopup", getProvider(
            VipServiceProvider::class.java
        ).getYydPopup(), object : BaseResultObserver<YydUsePlansEntity>() {
            override fun onRequestComplete(result: YydUsePlansEntity?) {
                // Only a successful result replaces the plan, so a failure keeps any earlier
                // value.
                if (result != null && result.isReqSuccess()) {
                    yydUsePlansEntity = result?.data?.dynamic
                }
            }
        })
    }

    /**
     * @desc 兑换
     */
    private fun yydExchange(no: String) {
        // A successful exchange enables posting locally through canSend and posts
        // UpdateUserInfoEvent for other subscribers. A failure toasts the server message.
        showLoadDialog()
        requestHttpData("yydExchange", getProvider(
            VipServiceProvider::class.java
        ).yydExchange("3", no, "0"),
            object : BaseResultObserver<BaseEntity>(false, false) {
                override fun onRequestComplete(result: BaseEntity?) {
                    dismissLoadDialog()
                    if (result != null && result.isReqSuccess()) {
                        canSend = true
                        showToast("兑换成功")
                        EventBus.getDefault().post(UpdateUserInfoEvent())
                    } else {
                        showToast(result?.msg)
                    }
                }
            })
    }

    override fun onResume() {
        super.onResume()
        // Re-queries canSend each time the screen returns, so the posting allowance follows
        // changes made on other screens.
        check()
        EventBus.getDefault().post(SquarePreviewEvent(false))
    }

    override fun onPause() {
        super.onPause()
        // Paired with onResume: true is posted when the screen leaves the foreground, and false
        // when it returns.
        EventBus.getDefault().post(SquarePreviewEvent(true))
    }

    /**
     * Stays false until check or yydExchange sets it, so toReleaseDynamic shows the exchange
     * dialog until then.
     */
    private var canSend = false

    /**
     * Sets canSend from the server flag, but only when the request succeeds. A failure keeps the
     * previous value.
     */
    private fun check() {
        requestHttpData("check", getProvider(
            VipServiceProvider::class.java
        ).yydCheck("3"), object : BaseResultObserver<YydCheckEntity>() {
            override fun onRequestComplete(result: YydCheckEntity?) {
                dismissLoadDialog()
                if (result != null && result.isReqSuccess()) {
                    canSend = result?.data?.flag!!
                }
            }
        })
    }

    /**
     * 校验实名认证状态，已认证返回 true
     */
    private fun checkIdAuth(userInfo: UserInfoEntity?, tips: String): Boolean {
        // identity_status "1" returns true. "2" shows the caller's tips. Any other value,
        // including a null user, asks the user to complete real-name verification. Both false
        // cases toast.
        val b: Boolean = when (userInfo?.identity_status) {
            "1" -> {
                true
            }

            "2" -> {
                ToastUtils.show(tips)
                false
            }

            else -> {
                ToastUtils.show("请先完成实名认证")
                false
            }
        }
        return b
    }

    /**
     * Only a successful response assigns authenticateType. A failure keeps the earlier value, or
     * leaves the field uninitialized if it never succeeded.
     */
    private fun getDynamicAuthenticateType() {
        requestHttpData("getDynamicAuthenticateType", getProvider(
            UserServiceProvider::class.java
        ).getDynamicAuthenticateType(), object : BaseResultObserver<DynamicAuthenticateTypeEntity>() {
            override fun onRequestComplete(result: DynamicAuthenticateTypeEntity?) {
                if (result != null && result.isReqSuccess()) {
                    authenticateType = result.data
                }
            }
        })
    }
}
