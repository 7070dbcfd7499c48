/*
 * Binds a friend feed with three row layouts: user cards (type 1), ad cards (type 2) and a closing
 * card (type 3) that shows a countdown to the next noon and an ad banner. convert stops any voice
 * playback, dispatches on the view type to initUser, initAd or initEnd, then shrinks the first row
 * bound at position 1 to 0.9 of its height. User rows blur the main picture while an entry is
 * locked, and tapping an album thumbnail swaps an unblurred photo into it. Shared state is one
 * countdown timer, replaced on each closing-card bind and cancelled when the hosting lifecycle is
 * destroyed, plus a one-time scale flag. getLockedCount, lockedUser and removerUser read or change
 * the data list from outside.
 */
package com.obnelix.adapter

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.obnelix.R
import com.obnelix.listener.OnMultiClickListener
import com.obnelix.ui.dynamic.detail.TopicListActivity
import com.obnelix.ui.dynamic.people.OtherPeopleInfoNewActivity
import com.obnelix.ui.dynamic.zuju.GroupBureauDetailActivity
import com.obnelix.ui.dynamic.zuju.GroupBureauListActivity
import com.obnelix.ui.friend.AdvertDataEntity
import com.obnelix.ui.friend.FriendListDataEntity
import com.obnelix.ui.square.TopicsListEntity
import com.obnelix.utils.MediaPlayerUtils
import com.obnelix.weight.FlipLayout
import com.obnelix.weight.VoiceTextView
import com.obtalio.tbcommon.base.activity.WebH5Activity
import com.obtalio.tbcommon.imageloader.loader.ImageLoader
import com.obtalio.tbcommon.imageloader.okhttp.GlideApp
import com.obtalio.tbcommon.utils.ToolsUtil
import com.obtalio.tbcommon.weight.RoundImageView
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder

import java.util.ArrayList
import java.util.Calendar

import jp.wasabeef.glide.transformations.BlurTransformation

import me.jessyan.autosize.utils.AutoSizeUtils

/**
 * Each item picks its layout by its itemType, matched against the three types registered in init;
 * LoadMoreModule lets the base adapter add its load-more support.
 */
class FriendHomeAdapter : BaseMultiItemQuickAdapter<FriendListDataEntity, BaseViewHolder>(mutableListOf()), LoadMoreModule {

    /**
     * Set once the first row bound at layout position 1 has been scaled; nothing here clears it,
     * so later binds at that position leave scaleY alone.
     */
    private var isScale = false

    /**
     * One timer for the whole adapter: each closing-card bind cancels the previous timer before
     * creating a new one, so at most one countdown held by this field runs at a time.
     */
    private var countDownTimer: CountDownTimer? = null

    /**
     * View types 1, 2 and 3 map to the user, ad and closing-card layouts; convert's when has no
     * branch for any other type.
     */
    init {
        addItemType(1, R.layout.item_friend_home_new)
        addItemType(2, R.layout.item_friend_home_ad)
        addItemType(3, R.layout.friend_home_footer)
    }

    override fun convert(holder: BaseViewHolder, item: FriendListDataEntity) {
        // Runs on every bind, so any voice intro that is playing stops whenever a row is bound,
        // including while scrolling.
        MediaPlayerUtils.getInstance().stopVoice()
        when (holder.itemViewType) {
            1 -> {
                initUser(holder, item)
            }
            2 -> {
                initAd(holder, item)
            }
            3 -> {
                initEnd(holder, item)
            }
        }
        // Only the first time any row is bound at layout position 1 does its item view get scaleY
        // 0.9; the flag then blocks this for every later bind.
        if (holder.layoutPosition == 1 && !isScale) {
            holder.itemView.scaleY = 0.9f
            isScale = true
        }
    }

    private fun initEnd(holder: BaseViewHolder, item: FriendListDataEntity) {
        // Card width is the first value from getSystemDisplay minus 30dp, the same formula initAd
        // and initUser use, so all three card kinds share one width.
        val allWidth = ToolsUtil.getSystemDisplay(context)[0]
        val width = allWidth - AutoSizeUtils.dp2px(context, 30f)

        val tvHour1 = holder.getView<AppCompatTextView>(R.id.tvHour1)
        val tvHour2 = holder.getView<AppCompatTextView>(R.id.tvHour2)
        val tvMin1 = holder.getView<AppCompatTextView>(R.id.tvMin1)
        val tvMin2 = holder.getView<AppCompatTextView>(R.id.tvMin2)
        val tvSec1 = holder.getView<AppCompatTextView>(R.id.tvSec1)
        val tvSec2 = holder.getView<AppCompatTextView>(R.id.tvSec2)
        val mLayoutEnd = holder.getView<ConstraintLayout>(R.id.mLayoutEnd)

        val v = holder.getView<View>(R.id.v_line)
        // The cast requires the card's layout params to be LinearLayout params; they are edited
        // and then reassigned so the new width takes effect.
        var params: LinearLayout.LayoutParams = mLayoutEnd.layoutParams as LinearLayout.LayoutParams
        params.width = width
        // The divider v_line shows only when this card is the adapter's last item.
        if (holder.layoutPosition == itemCount - 1) {
            v?.visibility = View.VISIBLE
        } else {
            v?.visibility = View.GONE
        }
        mLayoutEnd.layoutParams = params


        //倒计时到下一个中午12点
        val calendar = Calendar.getInstance()
        // At or after noon the target moves to tomorrow: at 13:30:15 the target is tomorrow
        // 12:00:00, while at 09:00:00 it is today's 12:00:00.
        if (calendar[Calendar.HOUR_OF_DAY] >= 12) {
            calendar.add(Calendar.DAY_OF_YEAR, 1)
        }
        calendar[Calendar.HOUR_OF_DAY] = 12
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.MILLISECOND] = 0
        val endTime = calendar.time.time
        val newTime = System.currentTimeMillis()
        // Cancelled before the new countdown is built so a timer from an earlier bind stops
        // writing into these views.
        countDownTimer?.cancel()

        // Split with integer division: at 13:30:15.000 the diff is 80,985,000 ms, giving 22 hours,
        // a remainder of 1,785,000, so 29 minutes and 45 seconds. The diff is at most 24 hours, so
        // the hour always fits in two digits.
        val diff = endTime - newTime
        val startHour = (diff / (60 * 60 * 1000)).toInt()
        val startRest = diff % (60 * 60 * 1000)
        val startMinutes = (startRest / (60 * 1000)).toInt()
        val startSeconds = startRest % (60 * 1000) / 1000
        // Each value fills two single-digit views, tens then ones, so 22:29:45 gives 2, 2, 2, 9,
        // 4, 5; they are set here so the card shows the time before the timer's first tick.
        tvHour1.text = "${(startHour / 10)}"
        tvHour2.text = "${(startHour % 10)}"
        tvMin1.text = "${(startMinutes / 10)}"
        tvMin2.text = "${(startMinutes % 10)}"
        tvSec1.text = "${(startSeconds / 10)}"
        tvSec2.text = "${(startSeconds % 10)}"

        var oldnumber: Calendar = calendar
        // Counts down the same diff in one-second steps; onTick recomputes the digits from
        // millisUntilFinished, not from the clock.
        countDownTimer = object : CountDownTimer(diff, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val newnewnumber: Calendar = Calendar.getInstance()
                val oldhour = oldnumber[Calendar.HOUR_OF_DAY]
                val oldminute = oldnumber[Calendar.MINUTE]
                val oldsecond = oldnumber[Calendar.SECOND]
                val newhour = newnewnumber[Calendar.HOUR_OF_DAY]
                val newminute = newnewnumber[Calendar.MINUTE]
                val newsecond = newnewnumber[Calendar.SECOND]
                oldnumber = newnewnumber

                // Same split as above: 5,025,000 ms gives hour 1 and a remainder of 1,425,000, so
                // 23 minutes and 45 seconds.
                val hour = millisUntilFinished / (60 * 60 * 1000)

                val mni = millisUntilFinished % (60 * 60 * 1000)
                val minutes = mni / (60 * 1000)

                val s = millisUntilFinished % (60 * 60 * 1000) % (60 * 1000)
                val seconds = (s / 1000)

                tvHour1.text = "${(hour / 10)}"
                tvHour2.text = "${(hour % 10)}"
                tvMin1.text = "${(minutes / 10)}"
                tvMin2.text = "${(minutes % 10)}"
                tvSec1.text = "${(seconds / 10)}"
                tvSec2.text = "${(seconds % 10)}"

            }

            // At noon all six digits are set to zero; a new countdown starts only when the card is
            // bound again.
            override fun onFinish() {
                tvHour1.text = "0"
                tvHour2.text = "0"
                tvMin1.text = "0"
                tvMin2.text = "0"
                tvSec1.text = "0"
                tvSec2.text = "0"
            }
        }
        countDownTimer?.start()


        // The banner's type parameters are given explicitly so findViewById returns the typed
        // banner.
        val mConvenientBanner = holder.itemView.findViewById<Banner<AdvertDataEntity, BannerImageAdapter<AdvertDataEntity>>>(R.id.mConvenientBanner)

        val heightRe: Float = 0.5233f
        // Banner height keeps a fixed ratio to the width minus 15dp: if the screen is 1080 px and
        // 15dp is 45 px, the height is (1080 − 45) × 0.5233 = 541.6, truncated to 541.
        val bannerHeight = ((allWidth - AutoSizeUtils.dp2px(context, 15f)) * heightRe).toInt()

        val paramsbanner = mConvenientBanner.layoutParams
        paramsbanner.height = bannerHeight
        mConvenientBanner.layoutParams = paramsbanner



        // A new banner adapter is built on every bind from this item's advertList.
        val bannerImageAdapter: BannerImageAdapter<AdvertDataEntity> = object :
            BannerImageAdapter<AdvertDataEntity>(item.advertList) {
            override fun onBindView(holder: BannerImageHolder, data: AdvertDataEntity, position: Int, size: Int) {
                holder.imageView.scaleType = ImageView.ScaleType.FIT_CENTER
                // Each ad image is loaded as a bitmap into a custom target and set on the holder's
                // ImageView only once it is ready; onLoadCleared does nothing.
                GlideApp.with(context)
                        .asBitmap()
                        .load(data.image)
                        .placeholder(R.mipmap.ic_img_loading)
                        .into(object : CustomTarget<Bitmap?>() {
                            override fun onResourceReady(r: Bitmap, transition: Transition<in Bitmap?>?) {
                                val bitmapWidth = r.width
                                val bitmapHeight = r.height
                                val containerWidth = mConvenientBanner.width
                                holder.imageView.setImageBitmap(r)
                            }

                            override fun onLoadCleared(placeholder: Drawable?) {
                            }
                        })

            }
        }
        // Type "1" opens a web page titled "详情" at data.url, and type "2" opens the profile screen
        // with data.url as its argument; any other type does nothing on click.
        bannerImageAdapter.setOnBannerListener { data, position ->
            when (data.type) {
                "1" -> { //H5跳转
                    WebH5Activity.start(context, "详情", data.url)
                }
                "2" -> { //用户详情
                    OtherPeopleInfoNewActivity.start(context, data.url)
                }
            }
        }
        mConvenientBanner.setAdapter(bannerImageAdapter)
        // Auto-looping is turned on only when there is more than one ad, so a single ad stays
        // still.
        mConvenientBanner.isAutoLoop(item.advertList.size > 1)
    }


    /**
     * 广告
     */
    private fun initAd(holder: BaseViewHolder, item: FriendListDataEntity) {
        // Ad card: applies the shared card width, then fills the image, title and content from the
        // item.
        val allWidth = ToolsUtil.getSystemDisplay(context)[0]
        val width = allWidth - AutoSizeUtils.dp2px(context, 30f)

        val mLayoutAd = holder.getView<LinearLayout>(R.id.ll_ad)
        val params = mLayoutAd.layoutParams
        params.width = width
        mLayoutAd.layoutParams = params


        ImageLoader.with(context).setNetworkUrl(item.image).into(holder.getView(R.id.mIvAD))
        holder.setText(R.id.mTvAdTitle, item.title)
        holder.setText(R.id.mTvAdContent, item.content)


        val mTvAdGo = holder.getView<TextView>(R.id.mTvAdGo)

        // The go button is hidden only for type "3"; for any type other than 1, 2, 4, 5 and 6 it
        // stays visible, but a click does nothing.
        holder.setVisible(R.id.mTvAdGo, !TextUtils.equals(item.type, "3"))
        mTvAdGo.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(view: View) {
                when (item.type) {
                    "1" -> {
                        WebH5Activity.start(context, "详情", item.url)
                    }
                    "2" -> {
                        OtherPeopleInfoNewActivity.start(context, item.url)
                    }
                    "4" -> {
                        // Type "4" builds a topic entity from the ad, using url as the topic id
                        // and the ad image as its image, and opens the topic list with it.
                        val entity = TopicsListEntity().apply {
                            id = item.url
                            image = item.image
                        }
                        TopicListActivity.start(context, entity)
                    }
                    "5" -> {
                        GroupBureauListActivity.start(context)
                    }
                    "6" -> {
                        GroupBureauDetailActivity.start(context, item.url)
                    }

                }
            }
        })


    }


    /**
     * 用户
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun initUser(holder: BaseViewHolder, item: FriendListDataEntity) {
        // ll_lock is shown when the entry is not locked and ll_unlock when it is, so exactly one
        // of the two is visible.
        holder.setVisible(R.id.ll_lock, !item.is_lock)
        holder.setVisible(R.id.ll_unlock, item.is_lock)


        val allWidth = ToolsUtil.getSystemDisplay(context)[0]
        val width = allWidth - AutoSizeUtils.dp2px(context, 30f)
        val mConstanceLayout = holder.getView<ConstraintLayout>(R.id.mConstanceLayout)
        var params: LinearLayout.LayoutParams = mConstanceLayout.layoutParams as LinearLayout.LayoutParams
        params.width = width
        // Only the last item gets a 7.5dp right margin; the params are written back so the change
        // applies.
        if (holder.layoutPosition == itemCount - 1) {
            params.setMargins(0, 0, AutoSizeUtils.dp2px(context, 7.5f), 0)
        }
        mConstanceLayout.layoutParams = params


        //通过认证、未认证
        holder.setText(
            R.id.mTvUserStatus, item.identity_status_text
        )

        // identity_status "1" shows ll_custom and the ic_home_user_1 icon; any other value, null
        // included, hides ll_custom and uses ic_home_user_2.
        holder.setVisible(R.id.ll_custom, TextUtils.equals(item.identity_status, "1"))
        holder.setImageResource(
            R.id.mIvHome, if (TextUtils.equals(
                    item.identity_status, "1"
                )
            ) R.drawable.ic_home_user_1 else R.drawable.ic_home_user_2
        )
        // isCancel is empty when premium_category is null; the badge is shown only when the
        // category id is non-empty, and only then are its title and selected icon loaded.
        var isCancel = if (item.premium_category == null) {
            ""
        } else {
            item.premium_category.id
        }
        holder.setVisible(R.id.mLayoutHYPX, !TextUtils.isEmpty(isCancel))
        if (!TextUtils.isEmpty(isCancel)) {
            holder.setText(R.id.mTvHYPXTitle, item.premium_category.title)
            GlideApp.with(context).load(item.premium_category.icon_selected).into(holder.getView<ImageView>(R.id.mIvHYPX))
        }

        holder.setText(R.id.mTvNickName, item.nickname ?: "")
        // The sex icon starts hidden and is shown only for "1" or "2", each with its own icon.
        holder.setGone(R.id.mIvSex, true)
        if (item.sex == "1") {
            holder.setGone(R.id.mIvSex, false)
            holder.setImageResource(R.id.mIvSex, R.mipmap.icon_nan_sex)
        } else if (item.sex == "2") {
            holder.setGone(R.id.mIvSex, false)
            holder.setImageResource(R.id.mIvSex, R.mipmap.icon_nv_sex)
        }

        // Tags go in a fixed order: age with "岁", province, education, then salary prefixed "年收入".
        // Empty or null fields are skipped, so age "20" alone gives ["20岁"].
        val list = ArrayList<String>()
        if (!TextUtils.isEmpty(item.age)) {
            list.add(item.age + "岁")
        }
        if (!TextUtils.isEmpty(item.province_text)) {
            list.add(item.province_text)
        }
        if (!TextUtils.isEmpty(item.education_name)) {
            list.add(item.education_name)
        }
        if (!TextUtils.isEmpty(item.salary)) {
            list.add("年收入" + item.salary)
        }


        // A new tag adapter and a wrapping flexbox manager are set on every bind, so tags that
        // don't fit wrap onto further lines.
        val recyclerView = holder.getView<RecyclerView>(R.id.recyclerView)
        val homeUserTagAdapter = HomeUserTagAdapter(context, list)
        val flexBoxLayoutManager = FlexboxLayoutManager(context)
        flexBoxLayoutManager.flexWrap = FlexWrap.WRAP
        recyclerView.layoutManager = flexBoxLayoutManager
        recyclerView.adapter = homeUserTagAdapter

        showPhoto(holder, item)

        //自我介绍
        holder.setText(R.id.mTvProfile, item.introduction)
        // Must follow showPhoto, whose clearV call hides every selection background; this marks
        // slot 1 as selected on each bind.
        holder.setVisible(R.id.vBgSelect1, true)


        // The main picture starts as the avatar, blurred when is_lock is true.
        showImg(holder, item.avatar, item.is_lock, 1)


        // Each thumbnail click loads its album photo into the main picture with isLock false, so
        // it shows unblurred even for a locked entry, then moves the selection background to that
        // slot.
        holder.getView<RelativeLayout>(R.id.mLayoutPhoto1).setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(view: View) {
                // The index relies on showPhoto showing only as many slots as there are album
                // photos. When the size is more than 3, slot visibility is left as it was.
                var url = item.photo_albums[0]

                showImg(holder, url, false, 1)

                clearV(holder)
                holder.setVisible(R.id.vBgSelect1, true)
            }
        })
        holder.getView<RelativeLayout>(R.id.mLayoutPhoto2).setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(view: View) {
                var url = item.photo_albums[1]

                showImg(holder, url, false, 1)

                clearV(holder)
                holder.setVisible(R.id.vBgSelect2, true)
            }
        })
        holder.getView<RelativeLayout>(R.id.mLayoutPhoto3).setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(view: View) {
                var url = item.photo_albums[2]

                showImg(holder, url, false, 1)

                clearV(holder)
                holder.setVisible(R.id.vBgSelect3, true)
            }
        })

        // The voice view is hidden when there is no voice intro, but the path and duration are
        // passed to it either way.
        val VVoice = holder.getView<VoiceTextView>(R.id.VVoice)
        if (TextUtils.isEmpty(item.voice_introduction)) {
            VVoice.setVisibility(View.GONE)
        } else {
            VVoice.setVisibility(View.VISIBLE)
        }
        VVoice.setVoicePathAndTime(item.voice_introduction, item.voice_introduction_time)
        VVoice.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(view: View) {
                VVoice.PlayVoide()
            }
        })

    }


    /**
     * 展示相册
     */
    private fun showPhoto(holder: BaseViewHolder, item: FriendListDataEntity) {
        // Visible slots follow the album size: one photo shows only slot 1, two show slots 1 and
        // 2, three show all three, each loaded in list order.
        val ivPhoto1 = holder.getView<RoundImageView>(R.id.ivPhoto1)
        val ivPhoto2 = holder.getView<RoundImageView>(R.id.ivPhoto2)
        val ivPhoto3 = holder.getView<RoundImageView>(R.id.ivPhoto3)

        // A null album list gives a null size, which hides every slot like an empty list.
        val size = item.photo_albums?.size

        when (size) {
            null, 0 -> {
                holder.setVisible(R.id.mLayoutPhoto1, false)
                holder.setVisible(R.id.mLayoutPhoto2, false)
                holder.setVisible(R.id.mLayoutPhoto3, false)
            }
            1 -> {
                holder.setVisible(R.id.mLayoutPhoto1, true)
                holder.setVisible(R.id.mLayoutPhoto2, false)
                holder.setVisible(R.id.mLayoutPhoto3, false)

                ImageLoader.with(context).setNetworkUrl(item.photo_albums[0]).into(ivPhoto1)
            }
            2 -> {
                holder.setVisible(R.id.mLayoutPhoto1, true)
                holder.setVisible(R.id.mLayoutPhoto2, true)
                holder.setVisible(R.id.mLayoutPhoto3, false)

                ImageLoader.with(context).setNetworkUrl(item.photo_albums[0]).into(ivPhoto1)
                ImageLoader.with(context).setNetworkUrl(item.photo_albums[1]).into(ivPhoto2)
            }
            3 -> {
                holder.setVisible(R.id.mLayoutPhoto1, true)
                holder.setVisible(R.id.mLayoutPhoto2, true)
                holder.setVisible(R.id.mLayoutPhoto3, true)

                ImageLoader.with(context).setNetworkUrl(item.photo_albums[0]).into(ivPhoto1)
                ImageLoader.with(context).setNetworkUrl(item.photo_albums[1]).into(ivPhoto2)
                ImageLoader.with(context).setNetworkUrl(item.photo_albums[2]).into(ivPhoto3)
            }
        }

        // Every path ends with no slot marked as selected; callers set the selection afterwards.
        clearV(holder)
    }


    /**
     * Hides all three selection backgrounds; callers show one afterwards so that one slot is
     * marked.
     */
    private fun clearV(holder: BaseViewHolder) {
        holder.setVisible(R.id.vBgSelect1, false)
        holder.setVisible(R.id.vBgSelect2, false)
        holder.setVisible(R.id.vBgSelect3, false)
    }


    private fun showImg(holder: BaseViewHolder, item: String, isLock: Boolean, scactType: Int) {
        // When isLock is true the image gets BlurTransformation with radius 80, otherwise it loads
        // plainly; both paths pass scactType to setScaleMode and load into the same iv view.
        var bitTransfFirst = MultiTransformation<Bitmap>(BlurTransformation(80))
        if (isLock) {
            ImageLoader.with(context).setNetworkUrl(item)
                    .setScaleMode(scactType)
                    .setTransformation(bitTransfFirst).into(holder.getView(R.id.iv))
        } else {
            ImageLoader.with(context).setNetworkUrl(item)
                    .setScaleMode(scactType)
                    .into(holder.getView(R.id.iv))

        }
    }


    /**
     * 获取当前列表的锁上用户数
     */
    fun getLockedCount(): Int {
        // Counts only type-1 rows whose is_lock is true; ad and closing-card rows never count.
        var count = 0
        data.forEach {
            if (it.itemType == 1 && it.is_lock) {
                count += 1
            }
        }
        return count

    }

    fun lockedUser(pos: Int) {
        // pos −1 unlocks every locked user row and redraws the whole list; any other pos unlocks
        // just that entry and redraws that one position, so pos must be a valid data index.
        if (pos == -1) {
            data.forEach {
                if (it.itemType == 1 && it.is_lock) {
                    it.is_lock = false
                }
            }
            notifyDataSetChanged()
        } else {
            data[pos].is_lock = false
            notifyItemChanged(pos)
        }

    }


    fun removerUser(userId: String): Int {
        // Finds the index of the user whose id matches; the return inside forEachIndexed leaves
        // removerUser at once with the first match below getDefItemCount(). An empty id or no
        // match returns 0.
        if (userId.isEmpty()) {
            return 0
        }
        data.forEachIndexed { index, friendListDataEntity ->
            if (index < getDefItemCount() && friendListDataEntity.id == userId) {
                return index
            }
        }
        return 0
    }


    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // The observer is added only when the RecyclerView's context is a LifecycleOwner; on
        // ON_DESTROY it cancels the shared timer so the countdown stops updating views. With any
        // other context, nothing here cancels the timer.
        super.onAttachedToRecyclerView(recyclerView)
        (recyclerView.context as? LifecycleOwner)?.lifecycle?.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) {
                countDownTimer?.cancel()
            }
        })
    }

    fun start(bit_hour: FlipLayout, bit_minute: FlipLayout, bit_second: FlipLayout) {
    }

}
