/*
 * Shows a card-style list of recommended friends and a user search, both drawn in the same
 * RecyclerView by swapping its adapter. A load of page one fetches friends from the user service,
 * then fetches adverts and merges one advert entry into the list before filling the main adapter.
 * Locked cards are unlocked through UserLockDialog, whose choice goes to yydExchange, which uses
 * clickPos to find the user to unlock. The page number, search text and clicked position are kept
 * in fields shared by these callbacks. EventBus events reset paging and reload or prune the list.
 */
package com.obnelix.ui.friend

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import com.obnelix.R
import com.obnelix.adapter.FriendHomeAdapter
import com.obnelix.adapter.FriendHomeSearchAdapter
import com.obnelix.dialog.ToRegistDialog
import com.obnelix.dialog.UserLockDialog
import com.obnelix.event.AddBlackListEvent
import com.obnelix.event.MainToPageEvent
import com.obnelix.event.PaySucEvent
import com.obnelix.event.RefreshHomeEvent
import com.obnelix.event.ShowHomeGuideEvent
import com.obnelix.event.UpdateUserInfoEvent
import com.obnelix.event.UserInfoCompleteEvent
import com.obnelix.popup.SearchFriendPopup
import com.obnelix.provider.UserServiceProvider
import com.obnelix.provider.VipServiceProvider
import com.obnelix.ui.account.AccountNewActivity
import com.obnelix.ui.dynamic.people.OtherPeopleInfoNewActivity
import com.obnelix.ui.mine.user.edit.PersonCenterActivity
import com.obnelix.ui.vip.FilterMatchingEntity
import com.obnelix.utils.CacheDataUtils
import com.obnelix.utils.CardScaleHelper
import com.obnelix.utils.MediaPlayerUtils
import com.obtalio.tbcommon.base.activity.BaseActivity
import com.obtalio.tbcommon.base.entity.BaseEntity
import com.obtalio.tbcommon.base.fragment.BaseFragment
import com.obtalio.tbcommon.net.BaseResultObserver
import com.obtalio.tbcommon.utils.SPUtils
import com.obtalio.tbcommon.utils.SingularScreenUtil
import com.obtalio.tbcommon.utils.ToolsUtil
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.fragment_friend_home.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

//交友(主页推荐UI)
class FriendHomeFragmentNew : BaseFragment() {
    var mAdapter: FriendHomeAdapter? = null
    var mSearchAdapter: FriendHomeSearchAdapter? = null
    private var lastRefreshTime: Long = 0
    private var userLockDialog: UserLockDialog? = null
    /**
     * Page sent to the friend-list request; when it is 1 the result replaces the list through
     * getIndexAdvertLis, and any other value appends to it.
     */
    var mPageNo = 1
    /**
     * Empty while the main list is shown; otherwise it holds the popup's search text, sent as
     * "user_id" by getFilterMatchingData.
     */
    var mSearchContent = ""

    private val pagerSnapHelper: CardScaleHelper = CardScaleHelper()
    /**
     * Adapter position of the last unlock tap, or -1 when none is pending; yydExchange reads it to
     * find the user, and getIndexAdvertLis scrolls back to it and resets it.
     */
    var clickPos = -1
    override fun initView(savedInstanceState: Bundle?) {
        let {
            // A positive notch height replaces the status bar height, so with a 24 px status bar
            // and a 32 px notch the spacer v1 gets 32 px.
            var statusBarHeight = ToolsUtil.getStatusBarHeight(context)
            if (SingularScreenUtil.hasNotchInScreen(activity)) {
                val notchHeight = SingularScreenUtil.getNotchHeight(activity)
                if (notchHeight > 0) {
                    statusBarHeight = notchHeight
                }
            }
            var statusBarParams = v1.getLayoutParams() as LinearLayout.LayoutParams
            statusBarParams.height = statusBarHeight
            v1.setLayoutParams(statusBarParams)

            mAdapter = FriendHomeAdapter()
            mRecyclerView?.run {
                adapter = mAdapter
            }
            mAdapter?.run {
                addChildClickViewIds(
                    R.id.mTvToDetail,
                    R.id.mTvInterest_1,
                    R.id.mTvVerifyStatus,
                    R.id.mRootLayout,
                    R.id.ll_unlock,
                    R.id.mTvGo
                )
                // getItem returning null for the position skips the whole branch, so a click on a
                // stale position does nothing.
                setOnItemChildClickListener { _, view, position ->
                    mAdapter?.getItem(position)?.run {
                        when (view.id) {
                            R.id.ll_unlock -> {
                                MobclickAgent.onEvent(this@FriendHomeFragmentNew.context, "home_click_unlock")
                                // Saved before the dialog opens because the dialog callback gets
                                // no position of its own.
                                clickPos = position
                                userLockDialog?.show(mAdapter?.getLockedCount())
                            }
                            R.id.mTvInterest_1,
                            R.id.mRootLayout-> {
                                MobclickAgent.onEvent(this@FriendHomeFragmentNew.context, "home_clickA")
                                if (CacheDataUtils.isPerview == true) {
                                    OtherPeopleInfoNewActivity.start(this@FriendHomeFragmentNew.context, this.id)
                                } else {
                                    OtherPeopleInfoNewActivity.start(this@FriendHomeFragmentNew.context, this.id)
                                }

                            }
                            R.id.mTvGo -> {
                                // Posts a page switch request with "2" on the default bus instead
                                // of opening anything here.
                                EventBus.getDefault().post(MainToPageEvent("2"))
                                MobclickAgent.onEvent(this@FriendHomeFragmentNew.context, "home_clickC")
                            }
                            R.id.mTvToDetail -> {
                                MobclickAgent.onEvent(this@FriendHomeFragmentNew.context, "home_clickB")
                                if (CacheDataUtils.isPerview == true) {
                                    OtherPeopleInfoNewActivity.start(this@FriendHomeFragmentNew.context, this.id)
                                } else {
                                    OtherPeopleInfoNewActivity.start(this@FriendHomeFragmentNew.context, this.id)
                                }
                            }
                        }

                    }

                }
            }
            // Load-more is marked as ended from the start, so the adapter does not page forward on
            // scroll.
            mAdapter?.loadMoreModule?.loadMoreEnd(true)
        }
        mSearchAdapter = FriendHomeSearchAdapter()
        mSearchAdapter?.run {
            // Three views are registered, but only two are handled below, so a tap on
            // mTvVerifyStatus in search results does nothing.
            addChildClickViewIds(R.id.mTvToDetail, R.id.mTvInterest_1, R.id.mTvVerifyStatus)
            setOnItemChildClickListener { _, view, i ->
                mSearchAdapter?.getItem(i)?.run {
                    when (view.id) {
                        R.id.mTvInterest_1,
                        R.id.mTvToDetail-> {
                            if (CacheDataUtils.isPerview == true) {
                                OtherPeopleInfoNewActivity.start(this@FriendHomeFragmentNew.context, this.id)
                            } else {
                                OtherPeopleInfoNewActivity.start(this@FriendHomeFragmentNew.context, this.id)

                            }

                        }
                    }
                }
            }

        }
        // A missing user info or role falls back to "0", so the search icon stays hidden until a
        // non-"0" role is cached.
        if (TextUtils.equals(CacheDataUtils.getUserInfoData()?.role ?: "0", "0")) {
            mIvSearch.visibility = View.GONE
        } else {
            mIvSearch.visibility = View.VISIBLE
        }
        mIvSearch?.setOnClickListener {
            // Preview sessions get the register prompt instead of the search popup.
            if (CacheDataUtils.isPerview == true) {
                ToRegistDialog(
                    context as BaseActivity, getString(R.string.toregist_home_tips)
                ).show()
            } else {
                activity?.let {
                    SearchFriendPopup(it) { searchString ->
                        if (searchString.isEmpty()) {
                            mSearchContent = ""
                            mRecyclerView?.run {
                                if (this != null) {
                                    this?.adapter = mAdapter
                                }
                            }
                            mPageNo = 1
                            getFriendListData()
                        } else {
                            mSearchContent = searchString
                            mRecyclerView?.run {
                                if (this != null) {
                                    this?.adapter = mSearchAdapter
                                }
                            }
                            mPageNo = 1
                            getFilterMatchingData()
                        }
                    }.show(mLayoutTitle)
                }
            }

        }

        // Preview sessions open the account screen, others the profile editor.
        mTvEditInfo?.setOnClickListener {
            if (CacheDataUtils.isPerview == true) {
                AccountNewActivity.start(context)
            } else {
                PersonCenterActivity.start(context)
            }

        }

        pagerSnapHelper.attachToRecyclerView(mRecyclerView)

        // Called after mAdapter exists, because the dialog receives the locked count when it is
        // built; the refresh and blacklist handlers rebuild it for the same reason.
        initUserLockDialog()
    }

    private fun initUserLockDialog() {
        // Choice "1" unlocks only the user at clickPos; choice "2" unlocks all locked users by
        // sending their count with user id "0", so 3 locked cards send num "3" and userId "0".
        userLockDialog = UserLockDialog(activity as BaseActivity, mAdapter?.getLockedCount()) {
            if (it == "1") {
                yydExchange("1", mAdapter?.getItem(clickPos)?.id)
            } else if (it == "2") {
                yydExchange("${mAdapter?.getLockedCount()}", "0")

            }
        }
    }

    override fun onResume() {
        super.onResume()

    }

    override fun setContentLayoutId(): Int {
        return R.layout.fragment_friend_home
    }

    /**
     * Shows the loading view, then requests page one; the view is replaced once getIndexAdvertLis
     * finishes.
     */
    override fun initData() {
        mPageNo = 1
        showLoadView()
        getFriendListData()
    }

    override fun onStop() {
        super.onStop()
        // Stops any voice playback when the fragment is no longer visible.
        MediaPlayerUtils.getInstance().stopVoice()
    }

    private fun yydExchange(num: String, userId: String?) {
        showLoadDialog()
        // The exchange is sent with type "5", the count of users to unlock and a user id, where
        // "0" means every locked user.
        requestHttpData("yydExchange",
            getProvider(VipServiceProvider::class.java).yydExchange("5", num, userId),
            object : BaseResultObserver<BaseEntity>(false, true) {
                override fun onRequestComplete(result: BaseEntity?) {
                    dismissLoadDialog()
                    if (result != null && result.isReqSuccess) {
                        // User id "0" means the unlock-all path, so lockedUser gets -1; otherwise
                        // only the card at clickPos is updated.
                        if (TextUtils.equals(userId, "0")) {
                            mAdapter?.lockedUser(-1)
                        } else {
                            mAdapter?.lockedUser(clickPos)
                        }
                        showToast("解锁成功")
                        // The user info refresh is requested before the list is scrolled one pixel
                        // left.
                        EventBus.getDefault().post(UpdateUserInfoEvent())
                        mRecyclerView?.scrollBy(-1, 0)
                    } else {
                        // A null result reaches showToast with a null message.
                        showToast(result?.msg)
                    }
                }
            })
    }

    /**
     * Page one is not put into the adapter here; it is handed to getIndexAdvertLis, which sets the
     * list after the advert call. Later pages are appended directly.
     */
    fun getFriendListData() {
        lastRefreshTime = SystemClock.uptimeMillis()
        requestHttpData("getFriendListData",
            getProvider(UserServiceProvider::class.java).getFriendListDataNew(mPageNo),
            object : BaseResultObserver<FriendListDataEntity>(false, false) {
                override fun onRequestComplete(result: FriendListDataEntity?) {
                    this@FriendHomeFragmentNew.dismissLoadDialog()
                    if (result != null && result.isReqSuccess) {
                        if (mPageNo == 1) {
                            // A null data list becomes an empty list, so page one still gets its
                            // advert entry.
                            getIndexAdvertLis(result.data as MutableList<FriendListDataEntity>? ?: ArrayList())
                        } else {
                            mAdapter?.addData(result.data as List<FriendListDataEntity>? ?: ArrayList())
                        }
                    } else {
                        if (mPageNo == 1) {
                            // The error view only replaces page one, but load-more is marked
                            // failed in both cases.
                            showErrorView()
                        }
                        mAdapter?.loadMoreModule?.loadMoreFail()
                    }
                }

                // Both error paths show the error view regardless of the page being loaded.
                override fun onError(e: Throwable) {
                    super.onError(e)
                    showErrorView()
                }

                override fun onRequestError(e: Throwable) {
                    super.onRequestError(e)
                    showErrorView()
                }
            })
    }

    private fun getIndexAdvertLis(data: MutableList<FriendListDataEntity>) {
        // Keeps a fragment reference for use inside the observer object below.
        val fhfn = this
        requestHttpData(
            "getFriendListData",
            getProvider(UserServiceProvider::class.java).getAdvertData(),
            object : BaseResultObserver<AdvertDataEntity>(false, false) {
                override fun onRequestComplete(result: AdvertDataEntity?) {
                    if (result != null && result.isReqSuccess) {
                        // Built as a list entry with category "myloca" that carries the whole
                        // advert list; getList decides where it goes.
                        val entity = FriendListDataEntity()
                        entity?.category = "myloca"
                        entity.advertList = result.data

                        // A reload with a filled adapter replaces the items and, if an unlock tap
                        // is pending, scrolls back to that position and clears it; a first load
                        // sets a new list instead.
                        if (fhfn.mAdapter?.data?.isNotEmpty()!!) {
                            fhfn.mAdapter?.setList(getList(data,entity));
                            if (fhfn.clickPos >= 0) {
                                fhfn.mRecyclerView.smoothScrollToPosition(fhfn.clickPos)
                                fhfn.clickPos = -1
                            }
                        } else {
                            fhfn.mAdapter?.setNewInstance(getList(data,entity))
                        }

                    } else {
                        // Without adverts the friend list is shown as is, with no advert entry.
                        fhfn.mAdapter?.setNewInstance(data)
                    }
                    // After 100 ms the content view is shown, and if the flag read from SPUtils is
                    // false, a guide event is posted with the first item's id; an empty list makes
                    // get(0) throw, and that exception is caught and ignored.
                    val mainLooper = Looper.getMainLooper()
                    Handler(mainLooper).postDelayed(Runnable {
                        fhfn.showContentView()
                        if (!SPUtils.getBoolean("", false)) {
                            try {
                                EventBus.getDefault()
                                    .post(ShowHomeGuideEvent(fhfn.mAdapter?.data?.get(0)?.id))
                            } catch (e: Exception) {
                            }
                        }
                    }, 100)

                }
                // A failed advert request shows the error view after 500 ms, while onRequestError
                // below shows it at once.
                override fun onError(e: Throwable) {
                    super.onError(e)
                    val mainLooper = Looper.getMainLooper()
                    Handler(mainLooper).postDelayed(Runnable {
                        fhfn.showErrorView()
                    }, 500)

                }

                override fun onRequestError(e: Throwable) {
                    super.onRequestError(e)
                    showErrorView()
                }
            })
    }

    // Places the advert entry right before the first locked user, or at the end if none is locked
    private fun getList(data: List<FriendListDataEntity>, endEntity: FriendListDataEntity): MutableList<FriendListDataEntity> {
        val newArray: MutableList<FriendListDataEntity> = java.util.ArrayList()
        var start = -1
        // Each entry is copied in order, and only the index of the first locked one is kept.
        for (index in 0 until data.size) {
            if (data[index].is_lock) {
                if (start == -1) {
                    start = index
                }
                newArray.add(data[index])
            } else {
                newArray.add(data[index])
            }
        }
        // For lock flags false, false, true, true, start is 2 and the result is friend, friend,
        // advert, friend, friend; with no locked entries, or an empty list, the advert is appended
        // last.
        if (start >= 0) {
            newArray.add(start, endEntity)
        }
        else{
            newArray.add(endEntity)
        }
        return newArray
    }

    /**
     * The search text goes out as "user_id" with the current page; on success the search adapter's
     * items are replaced, and on failure they are left as they were.
     */
    fun getFilterMatchingData() {
        val map = HashMap<String, String>()
        map["user_id"] = mSearchContent
        requestHttpData("getFriendListData",
            getProvider(UserServiceProvider::class.java).getFilterMatchingData(map, mPageNo),
            object : BaseResultObserver<FilterMatchingEntity>(false, false) {
                override fun onRequestComplete(result: FilterMatchingEntity?) {
                    if (result != null && result.isReqSuccess) {
                        val addData = result.data as MutableList<FilterMatchingEntity>? ?: ArrayList()
                        mSearchAdapter?.setNewInstance(addData)
                    }
                }
            })
    }

    /**
     * The reload button restarts the main list from page one, even if a search was shown.
     */
    override fun onReLoadData() {
        super.onReLoadData()
        mPageNo = 1
        getFriendListData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserInfoCompleteEvent(event: UserInfoCompleteEvent) {
        // A completed profile resets paging and reloads page one.
        mPageNo = 1
        getFriendListData()

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshHomeEventEvent(event: RefreshHomeEvent) {
        // Only pos 0 triggers a reload: it shows the loader, scrolls to the top, requests page one
        // and rebuilds the unlock dialog.
        if (event.pos == 0) {
            showLoadView()
            mPageNo = 1
            mRecyclerView.smoothScrollToPosition(0)
            getFriendListData()
            initUserLockDialog()
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPaySuc(event: PaySucEvent) {
        // Only TYPE_VIP marks the VIP privilege. The reload of page one waits 500 ms.
        if (event.type==PaySucEvent.TYPE_VIP) {
            CacheDataUtils.vipPrivilege = true
            val handler = Handler(Looper.getMainLooper())
            // The loading view appears at once, while the request itself starts only after the
            // delay.
            showLoadView()
            handler.postDelayed(Runnable {
                mPageNo = 1
                getFriendListData()
            },500)

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAddBlackList(event: AddBlackListEvent) {
        // removerUser yields a position to scroll to, or null, in which case the scroll is
        // skipped; the list then reloads the current mPageNo without resetting it.
        mAdapter?.removerUser(event.userId)?.run {
            mRecyclerView.smoothScrollToPosition(this)
        }
        getFriendListData()
        // Rebuilt so the dialog gets the locked count after the removal.
        initUserLockDialog()
    }
}
