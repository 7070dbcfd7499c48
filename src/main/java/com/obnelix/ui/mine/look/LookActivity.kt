/*
 * Shows a paged list of users who either follow the current user (TYPE_WHO_LIKE, a three-column
 * grid) or viewed them (TYPE_WHO_LOOK, rows grouped by date), chosen by the "type" extra that
 * start() puts in the intent. initView builds the adapter for that type, and initData then
 * requests the unlocked user ids, the bean plan and, one second later, the first page. Each
 * successful page response replaces or appends adapter data depending on mPageNo, which advances
 * after every success and is reset to 1 by pull-to-refresh. In the look list, confirming the
 * unlock dialog calls yydExchange, which reveals that one entry and records its id in
 * unlockUserList so later pages show it too.
 */
package com.obnelix.ui.mine.look

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.andview.refreshview.XRefreshView
import com.obnelix.Apps
import com.obnelix.R
import com.obnelix.adapter.LookAdapter
import com.obnelix.adapter.LookContentNoTimeAdapter
import com.obnelix.dialog.UserYydUseDialogNew
import com.obnelix.event.UpdateUserInfoEvent
import com.obnelix.provider.UserServiceProvider
import com.obnelix.provider.VipServiceProvider
import com.obnelix.ui.dynamic.people.OtherPeopleInfoNewActivity
import com.obnelix.ui.main.UserPrivilegeEntity
import com.obnelix.ui.mine.user.yyd.UnlockUserEntity
import com.obnelix.ui.mine.user.yyd.YydUsePlansEntity
import com.obnelix.utils.CacheDataUtils
import com.obnelix.weight.ListRefreshHeader
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.base.entity.BaseEntity
import com.obtalio.tbcommon.net.BaseResultObserver
import java.text.SimpleDateFormat
import java.util.Collections
import kotlinx.android.synthetic.main.activity_look.*
import org.greenrobot.eventbus.EventBus
import qiu.niorgai.StatusBarCompat

class LookActivity : BaseActionBarActivity() {

    companion object {

        /**
         * Values for the "type" extra; any other value leaves both adapters null and makes
         * getListData do nothing.
         */
        const val TYPE_WHO_LIKE = 1
        const val TYPE_WHO_LOOK = 2

        /**
         * A null context starts nothing.
         */
        fun start(context: Context?, type: Int) {
            context?.apply {
                val intent = Intent(this, LookActivity::class.java)
                intent.putExtra("type", type)
                this.startActivity(intent)
            }
        }
    }

    /**
     * Also the fallback when the intent has no "type" extra.
     */
    private var mType = TYPE_WHO_LIKE
    /**
     * mAdapter is set only for TYPE_WHO_LOOK and mLookAdapter only for TYPE_WHO_LIKE; calls
     * through ?. on the unused one do nothing.
     */
    private var mAdapter: LookAdapter? = null
    private var mLookAdapter: LookContentNoTimeAdapter? = null
    /**
     * Ids of users already unlocked, read by getLookList to reveal entries, replaced by
     * getUnlockUserList's response and extended by yydExchange.
     */
    private var unlockUserList = HashSet<String>()

    override fun initView(savedInstanceState: Bundle?) {
        initStatusBarView()

        mLayoutBack.setOnClickListener { v -> onBackPressed() }

        mType = intent.getIntExtra("type", TYPE_WHO_LIKE)
        when (mType) {
            TYPE_WHO_LIKE -> {
                mTvTitle.text = "关注我"
                mLookAdapter = LookContentNoTimeAdapter()
                val inflate =
                    layoutInflater.inflate(R.layout.layout_who_like_header, null, false)
                mLookAdapter?.addHeaderView(inflate)
                // Loads the page held in mPageNo, which the previous successful response already
                // advanced.
                mLookAdapter?.loadMoreModule?.setOnLoadMoreListener { getListData() }
                mLookAdapter?.setOnItemClickListener { _, _, position ->
                    val item = mLookAdapter?.getItem(position)
                    val userId = item?.user_id
                    if (userId != null) {
                        OtherPeopleInfoNewActivity.start(this, userId)
                    }
                }
                mRecyclerView.setHasFixedSize(true)
                // Three columns per row, scrolling vertically only.
                mRecyclerView.layoutManager = object : GridLayoutManager(this, 3, RecyclerView.VERTICAL, false) {
                    override fun canScrollVertically(): Boolean {
                        return true
                    }

                    override fun canScrollHorizontally(): Boolean {
                        return false
                    }

                }
                mRecyclerView.adapter = mLookAdapter
                setEmptyLikeView()
            }
            TYPE_WHO_LOOK -> {
                mTvTitle.text = "看过我"
                mRecyclerView.layoutManager = LinearLayoutManager(applicationContext)
                // The callback receives the tapped entry, its date-group index and its index
                // inside that group; yydUsePlansEntity is read when the dialog is built, so it
                // holds whatever getYydPopup has stored by then.
                mAdapter = LookAdapter(this, getVagueStatus()) { obj, p_pos, c_pos ->
                    val userYydUseDialogNew = UserYydUseDialogNew(
                        this@LookActivity,
                        "使用又又豆解锁用户资料",
                        "开通会员解锁全部用户资料",
                        "解锁当前用户",
                        "立即查看",
                        yydUsePlansEntity?.no.toString() + "次",
                        yydUsePlansEntity?.unit_price
                    ) {
                        // Both indexes are passed on so yydExchange can update just that cell
                        // after a successful unlock.
                        val yydUserNum = yydUsePlansEntity?.no.toString()
                        yydExchange(
                            yydUserNum,
                            obj.user_id,
                            p_pos,
                            c_pos
                        )
                    }
                    userYydUseDialogNew.show()
                }
                mAdapter!!.setType(mType)
                mRecyclerView.adapter = mAdapter
                mAdapter?.loadMoreModule?.setOnLoadMoreListener { getListData() }
                setEmptyLookView()
            }
        }

        xRefreshView.setXRefreshViewListener(object : XRefreshView.XRefreshViewListener {
            override fun onHeaderMove(headerMovePercent: Double, offsetY: Int) {

            }

            override fun onRefresh() {
                // Resetting to page 1 makes the response replace the adapter data instead of
                // appending to it.
                mPageNo = 1
                getListData()
            }

            override fun onRefresh(isPullDown: Boolean) {

            }

            override fun onLoadMore(isSilence: Boolean) {

            }

            override fun onRelease(direction: Float) {

            }
        })
        xRefreshView.setCustomHeaderView(ListRefreshHeader(this@LookActivity))
        xRefreshView.setPinnedContent(true)
        // Paging is driven by the adapter's loadMoreModule, not by the refresh view.
        xRefreshView.setAutoLoadMore(false)
        xRefreshView.setMoveForHorizontal(true)
    }

    /**
     * Written by getYydPopup; supplies the count and unit price shown in the unlock dialog.
     */
    var yydUsePlansEntity: YydUsePlansEntity? = null

    private fun setEmptyLookView() {
        val view = layoutInflater.inflate(R.layout.layout_no_empty_view, null, false)
        val mIvIcon = view.findViewById<ImageView>(R.id.mIvIcon)
        val mTvContent: TextView = view.findViewById(R.id.mTvContent)
        mIvIcon.setImageResource(R.mipmap.icon_no_look)
        mTvContent.text = "还没有人看过你哦～"

        mAdapter?.setEmptyView(view)
    }

    private fun setEmptyLikeView() {
        val view = layoutInflater.inflate(R.layout.layout_no_empty_view, null, false)
        val mIvIcon = view.findViewById<ImageView>(R.id.mIvIcon)
        val mTvContent: TextView = view.findViewById(R.id.mTvContent)
        mIvIcon.setImageResource(R.mipmap.icon_no_like)
        mTvContent.text = "还没有人关注你哦～"
        mLookAdapter?.setEmptyView(view)
    }


    private fun initStatusBarView() {
        val layoutParams: ViewGroup.LayoutParams = mStatusBarView.layoutParams
        layoutParams.height = Apps.instance.mStatusBarViewHeight
        mStatusBarView.layoutParams = layoutParams
        StatusBarCompat.translucentStatusBar(this, true)
        StatusBarCompat.changeToLightStatusBar(this)
    }

    /**
     * Returns true unless mType is TYPE_WHO_LOOK and the cached privilege list holds an entry
     * whose id equals "6"; for example ids ["3","6"] give false, while no cache or TYPE_WHO_LIKE
     * gives true. It is evaluated once, when LookAdapter is constructed.
     */
    private fun getVagueStatus(): Boolean {
        var status = true
        if (mType != TYPE_WHO_LIKE) {
            val type = if (mType == TYPE_WHO_LOOK) "6" else ""
            val userPrivilegeEntities: List<UserPrivilegeEntity>? =
                CacheDataUtils.getUserPrivilegeData()
            if (userPrivilegeEntities != null) {
                for (userPrivilegeEntity in userPrivilegeEntities) {
                    if (TextUtils.equals(type, userPrivilegeEntity.id)) {
                        status = false
                    }
                }
            }
        }
        return status
    }

    override fun setContentLayoutId(): Int {
        return R.layout.activity_look
    }

    /**
     * One-based number of the next page to request.
     */
    private var mPageNo = 1

    override fun initData() {
        showLoadView()
        // The list request goes out one second after this one; getLookList reads unlockUserList,
        // so entries are pre-revealed only if this response has arrived first.
        getUnlockUserList()
        val h = Handler(Looper.getMainLooper())
        h.postDelayed({ getListData() }, 1000)
        getYydPopup()
    }

    private fun getListData() {
        when (mType) {
            TYPE_WHO_LIKE -> {
                likeData()
            }
            TYPE_WHO_LOOK -> {
                lookData()
            }
        }
    }

    /**
     * Fetches one page of followers for the cached user id, or "" when no user is cached.
     */
    private fun likeData() {
        requestHttpData("likeData",
            getProvider(UserServiceProvider::class.java).getLikeNoTimeData(
                "2",
                CacheDataUtils.getUserInfoData()?.id ?: "",
                mPageNo
            ),
            object : BaseResultObserver<LikeNoTimeEntity?>() {
                override fun onRequestComplete(content: LikeNoTimeEntity?) {
                    showContentView()
                    // A null or unsuccessful response keeps mPageNo, so the next load-more retries
                    // the same page.
                    if (content != null && content.isReqSuccess) {
                        val list = content.data ?: ArrayList()
                        if (mPageNo == 1) {
                            mLookAdapter?.setNewInstance(list)
                        } else {
                            mLookAdapter?.addData(list)
                        }
                        // A page shorter than 20 items ends paging; for example page 3 returning 7
                        // items calls loadMoreEnd(true) and leaves mPageNo at 4.
                        if (list.size < 20) {
                            mLookAdapter?.loadMoreModule?.loadMoreEnd(true)
                        } else {
                            mLookAdapter?.loadMoreModule?.loadMoreComplete()
                        }
                        mPageNo++
                    } else {
                        mLookAdapter?.loadMoreModule?.loadMoreFail()
                    }
                    // The pull-to-refresh header is stopped on both the success and failure
                    // branches.
                    xRefreshView?.stopRefresh()
                    xRefreshView.setLoadComplete(true)
                }

                // Transport and request errors only stop the refresh header; the adapter's
                // load-more state is left as it was.
                override fun onError(e: Throwable) {
                    super.onError(e)
                    xRefreshView?.stopRefresh()
                }

                override fun onRequestError(e: Throwable) {
                    super.onRequestError(e)
                    xRefreshView?.stopRefresh()
                }
            })
    }

    /**
     * Same request shape as likeData, but the response is handled by setData for the grouped look
     * adapter.
     */
    private fun lookData() {
        requestHttpData("lookData",
            getProvider(UserServiceProvider::class.java).getLookNoTimeData(
                "2",
                CacheDataUtils.getUserInfoData()?.id ?: "",
                mPageNo
            ),
            object : BaseResultObserver<LikeNoTimeEntity?>() {
                override fun onRequestComplete(content: LikeNoTimeEntity?) {
                    showContentView()
                    setData(content)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    xRefreshView?.stopRefresh()
                }

                override fun onRequestError(e: Throwable) {
                    super.onRequestError(e)
                    xRefreshView?.stopRefresh()
                }
            })
    }

    /**
     * Handles a look page like likeData does, except that the page-size threshold is 10 and it
     * counts raw entries before grouping; for example 12 entries over 3 dates add 3 groups yet
     * still call loadMoreComplete.
     */
    private fun setData(likeEntity: LikeNoTimeEntity?) {
        if (likeEntity != null && likeEntity.isReqSuccess) {
            val list = likeEntity.data ?: ArrayList()
            if (mPageNo == 1) {
                // getLookList builds an ArrayList, so this cast to MutableList holds.
                mAdapter?.setNewInstance(getLookList(list) as MutableList)
            } else {
                // Grouping happens per page, so a date that spans two pages appears as two
                // separate groups with the same time.
                mAdapter?.addData(getLookList(list))
            }
            if (list.size < 10) {
                mAdapter?.loadMoreModule?.loadMoreEnd(true)
            } else {
                mAdapter?.loadMoreModule?.loadMoreComplete()
            }
            mPageNo++
        } else {
            mAdapter?.loadMoreModule?.loadMoreFail()
        }
        xRefreshView?.stopRefresh()
        xRefreshView.setLoadComplete(true)
    }

    /**
     * Groups entries by their time string into LikeEntity rows, newest date first; for example
     * entries A(d1), B(d2), C(d1) with d2 later than d1 give [d2:[B], d1:[A, C]], keeping input
     * order inside each group.
     */
    private fun getLookList(list: List<LikeNoTimeEntity>): List<LikeEntity> {
        val list1: MutableList<LikeEntity> = ArrayList()
        val map: MutableMap<String, ArrayList<LikeNoTimeEntity>> = HashMap()
        for (entity in list) {
            // An entry is revealed if its user is already unlocked or its like_status is "2";
            // neither check ever sets isShow back to false.
            if (unlockUserList.contains(entity.user_id)) {
                entity.isShow = true
            }
            if (TextUtils.equals(entity.like_status, "2")) {
                entity.isShow = true
            }
            val usersBeans = map[entity.time] ?: ArrayList()
            usersBeans.add(entity)
            map[entity.time] = usersBeans
        }
        for ((key, value) in map) {
            val likeEntity = LikeEntity()
            likeEntity.time = key
            likeEntity.users = value
            list1.add(likeEntity)
        }
        // Map keys are unique, so no two groups compare equal unless their strings parse to the
        // same day.
        Collections.sort(list1, object : Comparator<LikeEntity> {
            override fun compare(o1: LikeEntity, o2: LikeEntity): Int {
                return when {
                    dateToStamp(o1.time!!) > dateToStamp(o2.time!!) -> {
                        -1
                    }
                    dateToStamp(o1.time!!) == dateToStamp(o2.time!!) -> {
                        0
                    }
                    else -> {
                        1
                    }
                }
            }
        })
        return list1
    }

    /**
     * Parses only a yyyy-MM-dd prefix in the default time zone; trailing text is ignored and
     * unparseable text throws ParseException.
     */
    private fun dateToStamp(s: String): Long {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
        val date = simpleDateFormat.parse(s)
        return date.time
    }

    //获取已经解锁的列表
    private fun getUnlockUserList() {
        requestHttpData(
            "getUnlockUserList",
            getProvider(VipServiceProvider::class.java).unlockUserList(),
            object : BaseResultObserver<UnlockUserEntity?>() {
                override fun onRequestComplete(content: UnlockUserEntity?) {
                    if (content != null
                        && content.isReqSuccess
                    ) {
                        // An empty or missing list keeps the current set instead of clearing it.
                        if (null != content.data
                            && content.data.size > 0
                        ) {
                            unlockUserList = HashSet(content.data)
                        }
                    }
                }
            })
    }

    //获取次数
    private fun getYydPopup() {
        requestHttpData("getYydPopup",
            getProvider(VipServiceProvider::class.java).getYydPopup(),
            object : BaseResultObserver<YydUsePlansEntity?>() {
                override fun onRequestComplete(bean: YydUsePlansEntity?) {
                    if (null != bean
                        && bean.isReqSuccess
                    ) {
                        // Only the unlockBrowser plan is kept from the response.
                        yydUsePlansEntity = bean?.data?.unlockBrowser
                    }
                }
            })
    }

    //使用又又豆解锁用户
    fun yydExchange(no: String, user_id: String, p_pos: Int, c_pos: Int) {
        // The loading dialog is dismissed only inside onRequestComplete.
        showLoadDialog()
        requestHttpData("yydExchange", getProvider(
            VipServiceProvider::class.java
        ).yydExchange("2", no, user_id),
            object : BaseResultObserver<BaseEntity?>(false, false) {
                override fun onRequestComplete(entity: BaseEntity?) {
                    dismissLoadDialog()
                    val status = entity != null && entity.isReqSuccess
                    if (status) {
                        // p_pos selects the date group and c_pos the user inside it;
                        // notifyItemChanged redraws the whole group row.
                        val usersBean = mAdapter?.data?.get(p_pos)?.users?.get(c_pos)
                        usersBean?.isShow = true
                        mAdapter?.notifyItemChanged(p_pos)
                        // Recording the id lets getLookList reveal this user again after a refresh
                        // or on later pages.
                        unlockUserList.add(user_id)
                        showToast("解锁成功")
                        // Posts UpdateUserInfoEvent to any subscribers after a successful unlock.
                        EventBus.getDefault().post(UpdateUserInfoEvent())
                    } else {
                        showToast(entity?.msg)
                    }
                }
            })
    }

}
