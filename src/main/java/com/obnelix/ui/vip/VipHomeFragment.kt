/*
 * Builds the membership home screen: the user's avatar and nickname, the current membership
 * status, a three-page pager of membership tiers, and a four-column grid listing the rights of the
 * selected tier. Initial data comes from the cached user profile and a tier-privilege request; the
 * loading view stays up until that request finishes. Each resume re-requests membership status and
 * fetches the character and interest label lists only until they have been loaded. Membership
 * status is stored in a field, broadcast as a VipLevelDataEvent, and handed to the tier pages when
 * the pager is built. The label lists feed the filter popup opened from the screen icon.
 */
package com.obnelix.ui.vip

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.obnelix.R
import com.obnelix.adapter.ViewPagerFragmentAdapter
import com.obnelix.adapter.VipRightsItemAdapter
import com.obnelix.event.UpdateUserInfoEvent
import com.obnelix.event.UserInfoChangeEvent
import com.obnelix.event.VipLevelDataEvent
import com.obnelix.popup.VipScreenPopup
import com.obnelix.provider.UserServiceProvider
import com.obnelix.provider.VipServiceProvider
import com.obnelix.ui.main.UserInfoEntity
import com.obnelix.ui.mine.user.profile.ProfileLabelEntity
import com.obnelix.utils.CacheDataUtils
import com.obnelix.utils.ScaleTransformer
import com.obnelix.weight.AvatarImageView
import com.obtalio.tbcommon.base.activity.BaseActivity
import com.obtalio.tbcommon.base.fragment.BaseFragment
import com.obtalio.tbcommon.imageloader.loader.ImageLoader
import com.obtalio.tbcommon.net.BaseResultObserver
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 会员首页
 */
class VipHomeFragment : BaseFragment() {

    /**
     * Latest membership data from getVipData, set only while status is "1" and cleared to null
     * otherwise. Whatever it holds when setViewPagerData runs is what every tier page receives,
     * which may still be null.
     */
    private var mVipDataEntity: VipDataEntity? = null

    /**
     * Grid adapter shared by all pager pages; page selection swaps its list and tier type instead
     * of creating a new adapter.
     */
    private var mAdapter: VipRightsItemAdapter? = null

    /**
     * Character labels for the filter popup; null until getCharacterData succeeds, after which it
     * is not fetched again.
     */
    private var mCharacterList: List<ProfileLabelEntity>? = null

    /**
     * Interest labels for the filter popup; null until getInterestData succeeds, after which it is
     * not fetched again.
     */
    private var mInterestsList: List<ProfileLabelEntity>? = null

    override fun initView(savedInstanceState: Bundle?) {
        // Four columns with scrolling turned off in both directions, so the rights grid never
        // scrolls by itself.
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.layoutManager =
            object : GridLayoutManager(context, 4) {
                override fun canScrollVertically(): Boolean = false

                override fun canScrollHorizontally(): Boolean = false
            }
        // Starts at tier type 0 to match the pager's first page.
        mAdapter = VipRightsItemAdapter(0)
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.adapter = mAdapter
        // Only opens the popup when the host is a BaseActivity. The label lists may still be null
        // if their requests have not completed. The popup's callback passes the chosen age,
        // character and interest values to FilterMatchingActivity.
        requireView().findViewById<ImageView>(R.id.mIvScreen)?.setOnClickListener {
            (activity as? BaseActivity)?.let {
                VipScreenPopup(
                    it,
                    mCharacterList,
                    mInterestsList
                ) { age: String, character: String, interests: String ->
                    FilterMatchingActivity.start(
                        context,
                        age,
                        character,
                        interests
                    )
                }.show()
            }
        }
    }

    override fun initData() {
        // Uses the cached profile if there is one. Otherwise it posts UpdateUserInfoEvent, and the
        // refreshed profile arrives later through onUserInfoDataChange.
        CacheDataUtils.getUserInfoData()?.let {
            setUserData(it)
        } ?: run {
            EventBus.getDefault().post(UpdateUserInfoEvent())
        }
        // getVipLevelPrivilegeData switches back to the content view whether its request succeeds
        // or fails.
        showLoadView()
        getVipLevelPrivilegeData()
    }

    override fun onResume() {
        // Membership status is requested on every resume so the expiry text stays current; the two
        // label requests return early once their lists are filled.
        super.onResume()
        //请求会员数据
        getVipData()
        getCharacterData()
        getInterestData()
    }

    private fun setUserData(mEntity: UserInfoEntity) {
        requireView().findViewById<AvatarImageView>(R.id.mIvAvatar)?.setAvatarPath(mEntity.avatar)
        // The avatar here is display-only, so it is disabled.
        requireView().findViewById<AvatarImageView>(R.id.mIvAvatar)?.setEnabled(false)
        requireView().findViewById<TextView>(R.id.mTvNickname)?.text = mEntity.nickname ?: ""
    }

    /**
     * 请求会员数据
     */
    private fun getVipData() {
        requestHttpData(
            "getVipLevelPrivilegeData",
            getProvider(VipServiceProvider::class.java).getVipData(),
            object : BaseResultObserver<VipDataEntity>() {
                override fun onRequestComplete(result: VipDataEntity?) {
                    // A failed or null response changes nothing, so the previous status text and
                    // level icon stay as they were.
                    if (result != null && result.isReqSuccess()) {
                        val data = result.data
                        // TextUtils.equals accepts a null status, and a null status falls into the
                        // non-member branch.
                        if (data != null && TextUtils.equals(data.status, "1")) {
                            requireView().findViewById<TextView>(R.id.mTvEffectiveRime)?.text =
                                "会员有效期至：${data.maturity_time ?: ""}"
                            ImageLoader.with(this@VipHomeFragment)
                                .setNetworkUrl(data.level_icon)
                                .into(requireView().findViewById<ImageView>(R.id.mIvVipLevel))
                            requireView().findViewById<ImageView>(R.id.mIvVipLevel).visibility =
                                View.VISIBLE
                            // Stored before posting, so subscribers and later pager builds see the
                            // same entity.
                            mVipDataEntity = data
                            EventBus.getDefault().post(VipLevelDataEvent(data))
                        } else {
                            requireView().findViewById<ImageView>(R.id.mIvVipLevel).visibility =
                                View.GONE
                            requireView().findViewById<TextView>(R.id.mTvEffectiveRime)?.text =
                                "您还不是会员，开通享更多权益哦~"
                            // Cleared so a membership that has lapsed is not passed on to tier
                            // pages built later.
                            mVipDataEntity = null
                            EventBus.getDefault().post(VipLevelDataEvent(null))
                        }
                    }
                }
            })
    }

    /**
     * 获取会员等级数据
     */
    private fun getVipLevelPrivilegeData() {
        requestHttpData(
            "getVipLevelPrivilegeData",
            getProvider(VipServiceProvider::class.java).getVipLevelPrivilegeData(),
            object : BaseResultObserver<VipLevelPrivilegeEntity>() {
                override fun onRequestComplete(result: VipLevelPrivilegeEntity?) {
                    if (result != null && result.isReqSuccess()) {
                        setViewPagerData(result.data)
                    }
                    // Runs outside the success check, so a failed request still removes the
                    // loading view, leaving the pager empty.
                    showContentView()
                }
            })
    }

    /**
     * Expects at least three entries: the first three are read by index, and fewer entries throw
     * IndexOutOfBoundsException.
     */
    private fun setViewPagerData(privilegeList: List<VipLevelPrivilegeEntity>) {
        // Joins the three tiers' privilege counts; counts of 3, 8 and 12 give "3,8,12". Every page
        // receives the same string.
        val privilegeCount = "${privilegeList[0].privilege_count},${privilegeList[1].privilege_count},${privilegeList[2].privilege_count}"
        val mFragments: MutableList<BaseFragment> = ArrayList()
        mFragments.add(VipInfoDataFragment.getInstance(VipInfoDataFragment.TYPE_VIP_ORDINARY, privilegeCount, privilegeList[0], mVipDataEntity))
        mFragments.add(VipInfoDataFragment.getInstance(VipInfoDataFragment.TYPE_VIP_SENIOR, privilegeCount, privilegeList[1], mVipDataEntity))
        mFragments.add(VipInfoDataFragment.getInstance(VipInfoDataFragment.TYPE_VIP_CUSTOM_MADE, privilegeCount, privilegeList[2], mVipDataEntity))
        // A limit of 3 keeps all three tier fragments alive while the user swipes, so none is
        // rebuilt.
        requireView().findViewById<ViewPager>(R.id.mViewPager)?.offscreenPageLimit = 3
        requireView().findViewById<ViewPager>(R.id.mViewPager)?.setPageTransformer(false, ScaleTransformer())
        requireView().findViewById<ViewPager>(R.id.mViewPager)?.adapter = ViewPagerFragmentAdapter(childFragmentManager, mFragments)
        requireView().findViewById<ViewPager>(R.id.mViewPager)?.addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Sets the grid's tier type and the tip text and colour to match the page, for
            // positions 0 to 2.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        mAdapter?.setVipType(0)
                        requireView().findViewById<TextView>(R.id.mTvVipTip).text = "— 普通会员权益 —"
                        requireView().findViewById<TextView>(R.id.mTvVipTip)
                            .setTextColor(Color.parseColor("#F5D1FF"))
                    }

                    1 -> {
                        mAdapter?.setVipType(1)
                        requireView().findViewById<TextView>(R.id.mTvVipTip).text = "— 高级会员权益 —"
                        requireView().findViewById<TextView>(R.id.mTvVipTip)
                            .setTextColor(Color.parseColor("#D297F6"))
                    }

                    2 -> {
                        mAdapter?.setVipType(2)
                        requireView().findViewById<TextView>(R.id.mTvVipTip).text = "— 私人订制权益 —"
                        requireView().findViewById<TextView>(R.id.mTvVipTip)
                            .setTextColor(Color.parseColor("#FADF99"))
                    }
                }
                // Shows the selected tier's privileges in the grid, replacing the previous list.
                mAdapter?.setNewInstance(privilegeList[position].privileges)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })
        // Fills the grid directly for page 0, the page shown first.
        mAdapter?.setNewInstance(privilegeList[0].privileges)
    }

    /**
     * Delivered on the main thread, so the view updates in setUserData can run directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserInfoDataChange(event: UserInfoChangeEvent) {
        setUserData(event.mEntity)
    }

    /**
     * 获取自身性格数据
     */
    private fun getCharacterData() {
        // Requests again while the list is null or empty, so an empty result leads to another
        // attempt on the next resume.
        if (mCharacterList.isNullOrEmpty()) {
            requestHttpData(
                "getCharacterData",
                getProvider(UserServiceProvider::class.java).getProfileLabelData(
                    "dispositions",
                    CacheDataUtils.getUserInfoData()?.sex ?: "1"
                ), object : BaseResultObserver<ProfileLabelEntity>() {
                    override fun onRequestComplete(result: ProfileLabelEntity?) {
                        if (result != null && result.isReqSuccess()) {
                            result.data?.let {
                                mCharacterList = it
                            }
                        }
                    }
                })
        }
    }

    /**
     * 获取个人兴趣爱好数据
     */
    private fun getInterestData() {
        // Same fetch-until-filled rule as getCharacterData, here requesting the "interests" label
        // type.
        if (mInterestsList.isNullOrEmpty()) {
            requestHttpData(
                "getInterestData",
                getProvider(UserServiceProvider::class.java).getProfileLabelData(
                    "interests",
                    ""
                ),
                object : BaseResultObserver<ProfileLabelEntity>() {
                    override fun onRequestComplete(result: ProfileLabelEntity?) {
                        if (result != null && result.isReqSuccess()) {
                            result.data?.let {
                                mInterestsList = it
                            }
                        }
                    }
                })
        }
    }

    /**
     * Layout that supplies every view ID looked up in this fragment.
     */
    override fun setContentLayoutId(): Int {
        return R.layout.fragment_vip_home
    }
}
