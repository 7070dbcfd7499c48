/*
 * Shows a paged friend list with a VIP-dependent footer, and a search mode that swaps the
 * RecyclerView between two adapters. Loads come from initData, from onResume after five minutes
 * and from a user-info event; getFriendListData fills mAdapter page by page and advances mPageNo
 * only after a successful response. A search result from the popup either returns to the friend
 * list from page 1 or loads getFilterMatchingData into mSearchAdapter. Both modes share mPageNo,
 * and initFooterView must run after mAdapter exists because it attaches the footer to that
 * adapter.
 */
package com.obnelix.ui.friend

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.obnelix.R
import com.obnelix.adapter.FriendHomeAdapter
import com.obnelix.adapter.FriendHomeSearchAdapter
import com.obnelix.dialog.ToRegistDialog
import com.obnelix.event.GetVipSucEvent
import com.obnelix.event.MainToPageEvent
import com.obnelix.event.UserInfoCompleteEvent
import com.obnelix.popup.SearchFriendPopup
import com.obnelix.provider.UserServiceProvider
import com.obnelix.ui.account.AccountNewActivity
import com.obnelix.ui.dynamic.people.OtherPeopleInfoNewActivity
import com.obnelix.ui.main.UserInfoEntity
import com.obnelix.ui.mine.user.edit.PersonCenterActivity
import com.obnelix.ui.vip.FilterMatchingEntity
import com.obnelix.ui.vip.VipHomeActivity
import com.obnelix.utils.CacheDataUtils
import com.obnelix.utils.MediaPlayerUtils
import com.obtalio.tbcommon.base.activity.BaseActivity
import com.obtalio.tbcommon.base.fragment.BaseFragment
import com.obtalio.tbcommon.net.BaseResultObserver
import kotlinx.android.synthetic.main.fragment_friend_home.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Deprecated(
    message = "1.2首页改版废弃"
)
class FriendHomeFragment : BaseFragment() {
  /**
   * Uptime in milliseconds of the last friend-list request, which onResume compares against a
   * five-minute window.
   */
  private var  lastRefreshTime:Long =0;
  private var mAdapter: FriendHomeAdapter? = null;
  private var mSearchAdapter: FriendHomeSearchAdapter? = null;
  private  var footerView:View? = null;
  /**
   * Next page to request; callers reset it to 1 before a full reload, and getFriendListData
   * increments it only on success.
   */
  var mPageNo = 1;
  var mSearchContent = "";

  override fun initView(savedInstanceState: Bundle?) {
    mAdapter = FriendHomeAdapter();
    mRecyclerView?.adapter = mAdapter;
    // Child views must be registered here or the child click listener below never fires for them.
    mAdapter?.addChildClickViewIds(R.id.mTvToDetail,R.id.mIvAvatar,R.id.mTvVerifyStatus,R.id.mRootLayout);
    mAdapter?.setOnItemChildClickListener { _, view, position ->
      val item = mAdapter?.getItem(position)
      if (item!=null){
        when(view.id){
          R.id.mIvAvatar,R.id.mRootLayout,R.id.mTvToDetail -> {
            // Both branches open the same profile screen with the item's id.
            if (CacheDataUtils.isPerview){
              OtherPeopleInfoNewActivity.start(context,item.id)
            }else{
              OtherPeopleInfoNewActivity.start(context,item.id)
            }
          }
        }
      }
    }
    // Load-more asks for mPageNo, which the previous successful response has already advanced.
    mAdapter?.loadMoreModule?.setOnLoadMoreListener {
      getFriendListData()
    }
    // Only mAdapter gets the footer; the search adapter has none and no load-more listener.
    initFooterView()

    mSearchAdapter = FriendHomeSearchAdapter();
    mSearchAdapter?.addChildClickViewIds(R.id.mTvToDetail,R.id.mIvAvatar,R.id.mTvVerifyStatus);
    mSearchAdapter?.setOnItemChildClickListener { _, view, position ->
      val item = mSearchAdapter?.getItem(position)
      if (item!=null){
        when(view.id){
          R.id.mIvAvatar,R.id.mTvToDetail -> {
            if (CacheDataUtils.isPerview){
              OtherPeopleInfoNewActivity.start(context,item.id)
            }else{
              OtherPeopleInfoNewActivity.start(context,item.id)
            }
          }
        }
      }
    }

    mIvSearch?.setOnClickListener {
      if (CacheDataUtils.isPerview){
        // In preview mode search is blocked and a registration prompt is shown instead of the
        // popup.
        ToRegistDialog(context as BaseActivity,getString(R.string.toregist_home_tips)).show()
      }else{
        activity?.let { it1 ->
          SearchFriendPopup(it1
          ) { result ->
            //查询
            if (TextUtils.isEmpty(result)){
              mSearchContent = ""
              mRecyclerView?.adapter = mAdapter
              mPageNo = 1;
              getFriendListData()
            }else{
              mSearchContent = result
              mRecyclerView?.adapter = mSearchAdapter
              mPageNo = 1;
              getFilterMatchingData()
            }
          }.show(mLayoutTitle);
        }
      }
    }
    mTvEditInfo.setOnClickListener {
      if (CacheDataUtils.isPerview){
        AccountNewActivity.start(context);
      }else{
        PersonCenterActivity.start(context)
      }
    }
  }


  private fun initFooterView(){
    // Inflated without a parent and kept hidden until the first list response arrives.
    footerView = layoutInflater.inflate(R.layout.friend_home_footer, null,false);
    footerView?.visibility = View.GONE;
    // Label and click target follow the VIP privilege at creation time; onGetVipSuc rebuilds both
    // later.
    if (CacheDataUtils.hasVipPrivilege()){
      footerView?.findViewById<TextView>(R.id.mTvHomeFooterMore)?.text ="去广场逛逛"
    }else{
      footerView?.findViewById<TextView>(R.id.mTvHomeFooterMore)?.text ="开通会员 查看更多"
    }
    footerView?.findViewById<LinearLayout>(R.id.ll)?.setOnClickListener {
      if (CacheDataUtils.hasVipPrivilege()){
        EventBus.getDefault().post(MainToPageEvent("2"))
      }else{
        VipHomeActivity.start(context)
      }
    }
    footerView?.let { mAdapter?.addFooterView(it) }

  }

  override fun onResume() {
    super.onResume()
    val userInfoData: UserInfoEntity? = CacheDataUtils.getUserInfoData()
    var sequence = userInfoData?.information_status;
    // The info prompt shows only for status "3" or "0"; a null user or status hides it.
    if (TextUtils.equals(sequence, "3") || TextUtils.equals(sequence, "0")
    ){
      mLayoutInfo.visibility = View.VISIBLE;
    }else{
      mLayoutInfo.visibility = View.GONE;
    }
    val currentTimeMillis = SystemClock.uptimeMillis()
    // 5*60*1000 is 300000 ms: with a last request at uptime 100000, resuming at 350000 skips the
    // reload, while resuming at 400000 reloads page 1.
    if (currentTimeMillis-lastRefreshTime >=5*60*1000L){
      mPageNo = 1;
      getFriendListData()
    }
  }

  override fun initData() {
    mPageNo = 1;
    getFriendListData()
  }

  fun getFriendListData(){
    // Stamped when the request starts, so a failed request also delays the next resume refresh by
    // five minutes.
    lastRefreshTime = SystemClock.uptimeMillis()
    requestHttpData(
      "getFriendListData",
      getProvider(UserServiceProvider::class.java).getFriendListData(mPageNo),
      object : BaseResultObserver<FriendListDataEntity>(){
        override fun onRequestComplete(data: FriendListDataEntity?) {
          // The footer is shown on every completion, including failed ones.
          mAdapter?.footerLayout?.visibility = View.VISIBLE
          footerView?.visibility = View.VISIBLE
          if (data!=null&&data.isReqSuccess()){
            if (mPageNo==1){
              mAdapter?.setNewInstance(data.data);
            }else{
              mAdapter?.addData(data.data ?: arrayListOf())
            }
            // Fewer than 20 items marks the last page, e.g. page 3 returning 12 ends loading; null
            // data counts as 0.
            if ((data.data?.size ?:0) < 20){
              mAdapter?.loadMoreModule?.loadMoreEnd(true)
            }else{
              mAdapter?.loadMoreModule?.loadMoreComplete()
            }
            // Because the page advances only here, a retry after loadMoreFail asks for the same
            // page again.
            mPageNo ++
          }else{
            mAdapter?.loadMoreModule?.loadMoreFail();
          }
        }

        override fun onError(e: Throwable) {
          super.onError(e)
        }

        override fun onRequestError(e: Throwable?) {
          super.onRequestError(e)
        }
      }
    )
  }
  fun getFilterMatchingData(){
    // The search text is sent as user_id together with the current mPageNo, which this request
    // never advances.
    val maps: MutableMap<String, String> = HashMap<String, String>()
    maps["user_id"] = mSearchContent
    requestHttpData("getFriendListData",getProvider(UserServiceProvider::class.java).getFilterMatchingData(maps,mPageNo), object : BaseResultObserver<FilterMatchingEntity>(){
      override fun onRequestComplete(data: FilterMatchingEntity?) {
       if (data != null) {
         if (data.isReqSuccess()){
           var d = data.data
           // Null data becomes an empty list, so a successful empty search clears earlier results,
           // while a failed one keeps them.
           if (d==null) d = ArrayList()
           mSearchAdapter?.setNewInstance(d)
         }
       }
      }
    })
  }
  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onUserInfoCompleteEvent(event: UserInfoCompleteEvent){
    // Reloads the friend list from its first page when this event arrives.
    mPageNo = 1;
    getFriendListData()
  }
  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onGetVipSuc(event: GetVipSucEvent){
    // Waits 1000 ms on the main looper, then shows the footer and recomputes its label and click
    // target from the VIP privilege.
    Handler(Looper.getMainLooper()).postDelayed(Runnable {
      footerView?.visibility = View.VISIBLE;
      if (CacheDataUtils.hasVipPrivilege()){
        footerView?.findViewById<TextView>(R.id.mTvHomeFooterMore)?.text ="去广场逛逛"
      }else{
        footerView?.findViewById<TextView>(R.id.mTvHomeFooterMore)?.text ="开通会员 查看更多"
      }
      footerView?.findViewById<LinearLayout>(R.id.ll)?.setOnClickListener {
        if (CacheDataUtils.hasVipPrivilege()){
          EventBus.getDefault().post(MainToPageEvent("2"))
        }else{
          VipHomeActivity.start(context)
        }
      }
    }, 1000)
  }


  override fun onStop() {
    super.onStop()
    // Stops voice playback whenever the fragment stops.
    MediaPlayerUtils.getInstance().stopVoice()
  }

  /**
   * Supplies the layout that BaseFragment inflates for this fragment.
   */
  override fun setContentLayoutId(): Int {
   return R.layout.fragment_friend_home;
  }
}
