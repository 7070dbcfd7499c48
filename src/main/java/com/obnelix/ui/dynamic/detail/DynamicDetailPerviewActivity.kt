/*
 * Shows one post full-screen on a black background and lets the viewer like, collect, comment on,
 * report or delete it. initData reads the launch extras, then fires the post-detail request and
 * the comment-permission request side by side. setDetailData fills the image pager, text, counters
 * and icon states from the detail result. Each toggle only changes hasLike or hasCollect after the
 * server succeeds, then posts an EventBus event carrying mType and mPosition so the launching list
 * can update that row. Most buttons first check CacheDataUtils.getIsPerview() and show a register
 * prompt instead of acting.
 */
package com.obnelix.ui.dynamic.detail

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bigkoo.convenientbanner.ConvenientBanner
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.bigkoo.convenientbanner.holder.Holder
import com.bigkoo.convenientbanner.listener.OnPageChangeListener
import com.hjq.toast.ToastUtils
import com.obnelix.R
import com.obnelix.dialog.DeleteDynamicDialog
import com.obnelix.dialog.ToAuthDialog
import com.obnelix.dialog.ToEditInfoDialog
import com.obnelix.dialog.ToIdentityAuthingDialog
import com.obnelix.dialog.ToRegistDialog
import com.obnelix.event.DynamicCollectChangeEvent
import com.obnelix.event.DynamicDeleteChangeEvent
import com.obnelix.event.DynamicLikeChangeEvent
import com.obnelix.event.SquarePreviewEvent
import com.obnelix.popup.DynamicDetailMorePopup
import com.obnelix.popup.DynamicDetailSharePopup
import com.obnelix.provider.DynamicServiceProvider
import com.obnelix.provider.UserServiceProvider
import com.obnelix.ui.dynamic.report.ReportActivity
import com.obnelix.ui.main.UserInfoEntity
import com.obnelix.ui.mine.user.profile.ProfileJobActivity
import com.obnelix.utils.CacheDataUtils
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.photoview.PhotoView
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.base.entity.BaseEntity
import com.obtalio.tbcommon.imageloader.loader.ImageLoader
import com.obtalio.tbcommon.net.BaseResultObserver
import com.obtalio.tbcommon.utils.ToolsUtil

import kotlinx.android.synthetic.main.activity_dynamic_perview.*

import org.greenrobot.eventbus.EventBus

import qiu.niorgai.StatusBarCompat

/**
 * 预浏览动态
 */
class DynamicDetailPerviewActivity : BaseActionBarActivity() {

    override fun setContentLayoutId() = R.layout.activity_dynamic_perview

    companion object {
        /**
         * A null context does nothing. The four values travel as the extras "id", "position",
         * "type" and "pvIndex", which initData reads back under the same keys.
         */
        fun start(context: Context?, id: String, position: Int, pv_index: Int, type: Int) {
            context?.run {
                val intent = Intent(this, DynamicDetailPerviewActivity::class.java)
                intent.putExtra("id", id)
                intent.putExtra("position", position)
                intent.putExtra("type", type)
                intent.putExtra("pvIndex", pv_index)
                startActivity(intent)
            }
        }

        /**
         * These values come in through the "type" extra and are only passed back unchanged inside
         * the change events.
         */
        const val TYPE_SQUARE = 1
        const val TYPE_OTHER_PEOPLE = 2
        const val TYPE_MY_POST = 3
        const val TYPE_COLLECT = 4
    }

    /**
     * Assigned by findViewById in initHeaderView, and started and stopped in onResume and onStop,
     * so it must be assigned before the first onResume.
     */
    private lateinit var mConvenientBanner: ConvenientBanner<String>
    private var mId: String = ""
    /**
     * -1 means no list row was given, and every change event is gated on mPosition >= 0.
     */
    private var mPosition: Int = -1
    /**
     * The image index the pager opens on. setBannerData clamps -1 up to 0.
     */
    private var pvIndex: Int = -1
    private var mCommentPage = 1
    private var mType: Int = TYPE_SQUARE
    /**
     * The post author's id, filled by setDetailData and handed to the more popup. It stays empty
     * until the detail request succeeds.
     */
    private var mUserId: String = ""
    /**
     * Holds the one-based "current/total" pager title that onPageSelected rewrites.
     */
    private var mTitle: String = ""

    override fun initView(savedInstanceState: Bundle?) {
        // Black status bar with the light-status-bar flag cleared so the icons stay visible on
        // black.
        StatusBarCompat.setStatusBarColor(this, 0xFF000000.toInt())
        StatusBarCompat.cancelLightStatusBar(this)
        mTvTitle.text = mTitle

        mLayoutBack.setOnClickListener {
            onBackPressed()
        }

        // A preview-mode user gets the register dialog instead of the more menu.
        mIvReport?.setOnClickListener {
            if (CacheDataUtils.getIsPerview()) {
                val mContent = getString(R.string.toregist_square_tips)
                ToRegistDialog(this, mContent).show()
            } else {
                setRightMore()
            }
        }

        initHeaderView()
    }

    private fun initHeaderView() {
        mConvenientBanner = findViewById(R.id.mConvenientBanner)

        mIvCollect?.setOnClickListener {
            if (CacheDataUtils.getIsPerview()) {
                val mContent = getString(R.string.toregist_square_tips)
                ToRegistDialog(this, mContent).show()
            } else {
                changeDynamicCollect()
            }
        }

        mLayoutZan?.setOnClickListener {
            if (CacheDataUtils.getIsPerview()) {
                val mContent = getString(R.string.toregist_square_tips)
                ToRegistDialog(this, mContent).show()
            } else {
                changeDynamicZan()
            }
        }

        mIvDelete?.setOnClickListener {
            // The dialog calls deleteDynamic only on confirm. There is no preview check here;
            // setDetailData shows this button only when the author id matches the cached user.
            DeleteDynamicDialog(this, {
                deleteDynamic()
            }).show()
        }

        mLayoutZan?.setOnClickListener {
            if (CacheDataUtils.getIsPerview()) {
                val mContent = getString(R.string.toregist_square_tips)
                ToRegistDialog(this, mContent).show()
            } else {
                changeDynamicZan()
            }
        }

        // Blank input is rejected before the preview check, so a preview user typing nothing sees
        // the toast. Otherwise checkComment runs with "0" passed for both parent_id and reply_id.
        mTvSubmitComment?.setOnClickListener {
            val commentString = mEtComment.text.toString().trim()
            if (TextUtils.isEmpty(commentString)) {
                showToast("请输入评论内容")
            } else {
                if (CacheDataUtils.getIsPerview()) {
                    val mContent = getString(R.string.toregist_square_tips)
                    ToRegistDialog(this, mContent).show()
                } else {
                    checkComment(commentString, mId, "0", "0")
                }
            }
        }

        // Only the submit text colour reacts to input, full white when text is present and the 60%
        // white colour when empty. The button stays clickable and the click handler catches blank
        // input.
        mEtComment?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (s.isNotEmpty()) {
                    mTvSubmitComment.setTextColor(getColorRes(R.color.colorTextWhite))
                } else {
                    mTvSubmitComment.setTextColor(getColorRes(R.color.colorTextWhite_60))
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        // Applies the shared number typeface to both counters that setDetailData and
        // changeDynamicZan rewrite.
        ToolsUtil.setEnglishNumberTypeface(applicationContext, mTvCommentCount)
        ToolsUtil.setEnglishNumberTypeface(applicationContext, mTvZanCount)
    }

    override fun initData() {
        // A missing id becomes "" and is still sent to the detail request.
        mId = intent.getStringExtra("id") ?: ""
        mPosition = intent.getIntExtra("position", -1)
        pvIndex = intent.getIntExtra("pvIndex", -1)
        mType = intent.getIntExtra("type", TYPE_SQUARE)

        // The loading view stays until getDynamicDetailData completes. The permission request runs
        // at the same time and shows nothing.
        showLoadView()
        getDynamicDetailData()
        getDynamicAuthenticateType()
    }

    private fun setRightMore() {
        // The popup receives the author id. The first callback opens the share popup and the
        // second opens ReportActivity for this post id.
        DynamicDetailMorePopup(this, mUserId, {
            DynamicDetailSharePopup(this).show(rootView)
        }, {
            ReportActivity.start(this, mId)
        }).show(rootView)
    }

    override fun onResume() {
        super.onResume()
        // Auto-turning restarts with a 5000 ms interval every time the screen returns to the
        // foreground, paired with stopTurning in onStop.
        mConvenientBanner.startTurning(5000)
        // Posts false on resume and true in onPause, so subscribers are told each time this screen
        // enters or leaves the foreground.
        EventBus.getDefault().post(SquarePreviewEvent(false))
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().post(SquarePreviewEvent(true))
    }

    override fun onStop() {
        super.onStop()
        mConvenientBanner.stopTurning()
    }

    private fun getDynamicDetailData() {
        requestHttpData("getDynamicDetailData", getProvider(DynamicServiceProvider::class.java).getDynamicDetailData(mId),
                object : BaseResultObserver<DynamicDetailEntity>() {
                    // The content view is shown even on failure or null data, leaving the fields
                    // at their layout defaults.
                    override fun onRequestComplete(result: DynamicDetailEntity?) {
                        if (result != null && result.isReqSuccess()) {
                            result.data?.run {
                                setDetailData(this)
                            }
                        }
                        showContentView()
                    }
                })
    }

    private fun setDetailData(mEntity: DynamicDetailEntity) {
        mUserId = mEntity.user_id ?: ""

        mIvAvatar.setAvatarPath(mEntity.avatar)
        mIvAvatar.setUserId(mEntity.user_id)
        mIvAvatar.setUserInformationStatus(mEntity.new_user)

        if (TextUtils.equals(mEntity.identity_status, "1")) {
            mIvVerify.visibility = View.GONE
        } else {
            mIvVerify.visibility = View.GONE
        }

        // hasCollect and hasLike are seeded from the server's "1" flags. After that the toggles
        // flip them locally and never refetch.
        if (TextUtils.equals(mEntity.is_collect, "1")) {
            hasCollect = true
            mIvCollect.setImageResource(R.drawable.icon_dynamic_like_true)
        } else {
            hasCollect = false
            mIvCollect.setImageResource(R.drawable.icon_dynamic_like_false)
        }

        if (TextUtils.equals(mEntity.is_like, "1")) {
            hasLike = true
            mIvZan.setImageResource(R.mipmap.icon_dynamic_zan_true)
            mTvZanCount.setTextColor(Color.parseColor("#0EB7CB"))
        } else {
            hasLike = false
            mIvZan.setImageResource(R.mipmap.icon_dynamic_zan_false_trans_60)
            mTvZanCount.setTextColor(ContextCompat.getColor(this, R.color.colorTextWhite_60))
        }
        mTvNickname.text = mEntity.nickname
        mTvAgeAddress.text = "${mEntity.age}岁   ${mEntity.address_text}"
        setBannerData(mEntity.images)
        setContentData(mEntity)
        mTvTime.text = mEntity.publish_time ?: ""
        // Both counts fall back to "0". changeDynamicZan later parses the like count text back
        // with toInt(), so this text must stay numeric.
        mTvCommentCount.text = mEntity.comment_num ?: "0"
        mTvZanCount.text = mEntity.like_num ?: "0"

        // The owner sees delete in place of collect. Any other viewer sees collect and no delete.
        val userInfoData = CacheDataUtils.getUserInfoData()
        if (TextUtils.equals(mEntity.user_id, userInfoData?.id)) {
            mIvDelete.visibility = View.VISIBLE
            mIvCollect.visibility = View.GONE
        } else {
            mIvDelete.visibility = View.GONE
            mIvCollect.visibility = View.VISIBLE
        }
    }

    private var hasCollect = false
    private var hasLike = false

    private fun setBannerData(mList: List<String>?) {
        // A null or empty image list hides the pager and skips all title and indicator setup.
        if (mList.isNullOrEmpty()) {
            mConvenientBanner.visibility = View.GONE
            return
        }
        val localList = arrayListOf<LocalMedia>()
        mList.forEach {
            val media = LocalMedia()
            media.path = it
            localList.add(media)
        }
        mConvenientBanner.visibility = View.VISIBLE
        // Pages are bound straight to the URL strings, and each page gets a LocalImageHolderView
        // built from item_localimage.
        val bannerView = mConvenientBanner.setPages(object : CBViewHolderCreator {
            override fun getLayoutId(): Int {
                return R.layout.item_localimage
            }

            override fun createHolder(itemView: View): LocalImageHolderView {
                return LocalImageHolderView(itemView)
            }
        }, mList)
                ?.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                ?.setCanLoop(false)
                ?.setOnItemClickListener { position ->

                }
        bannerView?.setOnPageChangeListener(object : OnPageChangeListener {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {

            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

            }

            // One-based title, for example selecting index 2 of 5 images gives "3/5".
            override fun onPageSelected(sscreenPosition: Int) {
                mTitle = String.format("%d/%d", sscreenPosition + 1, mList.size)
                mTvTitle.text = mTitle
            }
        })
        // With more than one image the pager gets indicator drawables and loops. A single image
        // neither loops nor turns.
        if (mList.size > 1) {
            bannerView?.setPageIndicator(intArrayOf(R.drawable.shape_banner_indicator_false, R.drawable.shape_banner_indicator_true))
            bannerView?.setCanLoop(true)
            bannerView?.setPointViewVisible(false)
        } else {
            bannerView?.setCanLoop(false)
            bannerView?.stopTurning()
        }
        // Jumps to the requested image without animation; a pvIndex of -1 opens the first page.
        bannerView?.setCurrentItem(pvIndex.coerceAtLeast(0), false)
        mTvTitle.text = String.format("%d/%d", pvIndex + 1, mList.size)
    }

    /**
     * Builds HTML with the topics in a grey span as comma-separated "#name" tags, then three
     * spaces and the body. For example topics A and B with content "hi" give <font
     * color="#989899">#A,#B</font>   hi. With null topics only the spaces and content remain. The
     * body goes through Html.fromHtml with the tags, so any markup in the content is interpreted.
     */
    private fun setContentData(mEntity: DynamicDetailEntity) {
        val topicsStringBuilder = StringBuilder()
        mEntity.topics?.run {
            var notFirst = false
            topicsStringBuilder.append("<font color=\"#989899\">")
            forEach {
                if (notFirst) {
                    topicsStringBuilder.append(",")
                } else {
                    notFirst = true
                }
                topicsStringBuilder.append("#")
                topicsStringBuilder.append(it.name)
            }
            topicsStringBuilder.append("</font>")
        }
        val content = topicsStringBuilder.append("   ").append(mEntity.content)
        mTvContent.text = Html.fromHtml(content.toString())
    }

    /**
     * The request sends only the post id. The local state is flipped from hasCollect after
     * success, with icon and toast, and the new state is sent in the event. A failed request
     * changes nothing.
     */
    private fun changeDynamicCollect() {
        showLoadDialog()
        requestHttpData("changeDynamicCollect", getProvider(DynamicServiceProvider::class.java).changeDynamicCollect(mId),
                object : BaseResultObserver<BaseEntity>() {
                    override fun onRequestComplete(result: BaseEntity?) {
                        dismissLoadDialog()
                        if (result != null && result.isReqSuccess()) {
                            if (hasCollect) {
                                hasCollect = false
                                mIvCollect.setImageResource(R.drawable.icon_dynamic_like_false)
                                showToast("取消收藏")
                            } else {
                                hasCollect = true
                                mIvCollect.setImageResource(R.drawable.icon_dynamic_like_true)
                                showToast("收藏成功")
                            }
                            if (mPosition >= 0) {
                                EventBus.getDefault().post(DynamicCollectChangeEvent(mType, mPosition, hasCollect))
                            }
                        }
                    }
                })
    }

    private fun changeDynamicZan() {
        showLoadDialog()
        requestHttpData("changeDynamicZan", getProvider(DynamicServiceProvider::class.java).changeDynamicZan(mId),
                object : BaseResultObserver<BaseEntity>() {
                    override fun onRequestComplete(result: BaseEntity?) {
                        dismissLoadDialog()
                        if (result != null && result.isReqSuccess()) {
                            // The current count is read back from the label. For example 7 while
                            // liked becomes 6 on unlike, 0 while liked is clamped to stay 0, and 7
                            // while not liked becomes 8 on like.
                            val zanCount = mTvZanCount.text?.toString()?.toInt() ?: 0
                            var mCount = 0
                            if (hasLike) {
                                hasLike = false
                                mCount = if (zanCount - 1 < 0) 0 else zanCount - 1
                                mIvZan.setImageResource(R.mipmap.icon_dynamic_zan_false)
                                mTvZanCount.setTextColor(Color.WHITE)
                            } else {
                                hasLike = true
                                mCount = zanCount + 1
                                mIvZan.setImageResource(R.mipmap.icon_dynamic_zan_true)
                                mTvZanCount.setTextColor(Color.parseColor("#0EB7CB"))
                            }
                            mTvZanCount.text = "$mCount"
                            if (mPosition >= 0) {
                                // Carries the new like state, not the count, to the list row at
                                // mPosition.
                                EventBus.getDefault().post(DynamicLikeChangeEvent(mType, mPosition, hasLike))
                            }
                        }
                    }
                })
    }

    /**
     * On success it shows the server's message and clears the input. The comment counter is not
     * changed here.
     */
    private fun submitDynamicComment(content: String, dynamic_id: String, parent_id: String, reply_id: String) {
        showLoadDialog()
        requestHttpData("submitDynamicComment", getProvider(DynamicServiceProvider::class.java).submitDynamicComment(dynamic_id, parent_id, reply_id, content),
                object : BaseResultObserver<BaseEntity>() {
                    override fun onRequestComplete(result: BaseEntity?) {
                        dismissLoadDialog()
                        if (result != null && result.isReqSuccess()) {
                            showToast(result.msg)
                            mEtComment.setText("")
                        }
                    }
                })
    }

    /**
     * After a successful delete it posts the event for the list row, when one was given, and
     * closes the screen. A failure keeps the screen open.
     */
    internal fun deleteDynamic() {
        showLoadDialog()
        requestHttpData("deleteDynamic", getProvider(DynamicServiceProvider::class.java).deleteDynamic(mId),
                object : BaseResultObserver<BaseEntity>() {
                    override fun onRequestComplete(result: BaseEntity?) {
                        dismissLoadDialog()
                        if (result != null && result.isReqSuccess()) {
                            showToast(result.msg)
                            if (mPosition >= 0) {
                                EventBus.getDefault().post(DynamicDeleteChangeEvent(mType, mPosition))
                            }
                            finish()
                        }
                    }
                })
    }

    private fun checkComment(content: String, dynamic_id: String, parent_id: String, reply_id: String) {
        // If the permission result has not arrived or its request failed, this asks for it again
        // and drops the current attempt, so the user must tap submit again.
        if (!::authenticateType.isInitialized) {
            getDynamicAuthenticateType()
            return
        }
        // A status of "1" allows commenting no matter which requirement type is set.
        if (TextUtils.equals(authenticateType.status, "1")) {
            submitDynamicComment(content, dynamic_id, parent_id, reply_id)
            return
        }
        // The type picks which user check applies: "1" the profile (new_user), "2" the profession
        // status, "3" the identity status. Any other type does nothing.
        when (authenticateType.type) {
            "1" -> {
                // Only new_user "0" may comment. Otherwise the edit-info dialog opens with the
                // cached information_status, and nothing is shown if that status or the cached
                // user is null.
                if (CacheDataUtils.getUserInfoData()?.new_user == "0") {
                    submitDynamicComment(content, dynamic_id, parent_id, reply_id)
                } else {
                    CacheDataUtils.getUserInfoData()?.run {
                        information_status?.run {
                            // 当前资料状态
                            ToEditInfoDialog(this@DynamicDetailPerviewActivity, this, "").show()
                        }
                    }
                }
            }
            "2" -> {
                // "1" submits and "2" shows the in-progress dialog. Any other value first requires
                // identity verification through checkIdAuth, and only then opens the job profile
                // screen.
                when (CacheDataUtils.getUserInfoData()?.profession_status) {
                    "1" -> {
                        submitDynamicComment(content, dynamic_id, parent_id, reply_id)

                    }
                    "2" -> {
                        // 职业认证中
                        ToIdentityAuthingDialog(this, "").showDialog(R.mipmap.ic_jobauth_ing,
                                "职业认证中…", "你的职业正在认证中，点击催一下吧～")
                    }
                    else -> {
                        if (checkIdAuth(CacheDataUtils.getUserInfoData(), "实名认证后可使用职业认证哦")) {
                            ProfileJobActivity.start(this@DynamicDetailPerviewActivity)
                        }
                    }
                }
            }
            "3" -> {
                // "1" submits, "2" shows the identity-in-progress dialog, and anything else,
                // including no cached user, opens the auth dialog.
                when (CacheDataUtils.getUserInfoData()?.identity_status) {
                    "1" -> {
                        submitDynamicComment(content, dynamic_id, parent_id, reply_id)
                    }
                    "2" -> {
                        // 实名认证中
                        ToIdentityAuthingDialog(this, "").show()
                    }
                    else -> {
                        ToAuthDialog(this, "").show()
                    }
                }
            }
        }
    }

    /**
     * 判断是否进行实名认证
     */
    private fun checkIdAuth(userInfo: UserInfoEntity?, tips: String): Boolean {
        // Returns true only for identity_status "1". For "2" it toasts the caller's tips text, and
        // any other value, including a null user, toasts a generic prompt.
        var showIdAuthNotice = false
        when (userInfo?.identity_status) {
            "1" -> {
                showIdAuthNotice = true
            }
            "2" -> {
                ToastUtils.show(tips)
            }
            else -> {
                ToastUtils.show("请先完成实名认证")
            }
        }
        return showIdAuthNotice
    }

    /**
     * One pager page: a PhotoView stretched with FIT_XY and view bounds adjusted. Tapping the
     * image finishes the hosting activity, which assumes the item view's context is an Activity.
     */
    class LocalImageHolderView(itemView: View) : Holder<String>(itemView) {

        private var mImageView: PhotoView? = null
        private var context: Context? = null

        override fun initView(itemView: View) {
            context = itemView.context
            mImageView = itemView.findViewById(R.id.ivImg) as PhotoView?
            mImageView?.scaleType = ImageView.ScaleType.FIT_XY
            mImageView?.setAdjustViewBounds(true)
            mImageView?.setOnViewTapListener { view, x, y ->
                (context as Activity).finish()
            }
        }

        /**
         * Loads the page's URL into the PhotoView through the shared ImageLoader.
         */
        override fun updateUI(data: String?) {
            ImageLoader
                    .with(context)
                    .setNetworkUrl(data)
                    .into(mImageView)
        }
    }

    /**
     * 获取动态权限
     */
    private lateinit var authenticateType: DynamicAuthenticateTypeEntity
    /**
     * On success it stores result.data in authenticateType, which checkComment reads. On failure
     * the field stays uninitialized, and the next comment tap requests it again.
     */
    private fun getDynamicAuthenticateType() {
        requestHttpData("getDynamicAuthenticateType", getProvider(UserServiceProvider::class.java).getDynamicAuthenticateType(),
                object : BaseResultObserver<DynamicAuthenticateTypeEntity>(false,false) {
                    override fun onRequestComplete(result: DynamicAuthenticateTypeEntity?) {
                        if (result != null && result.isReqSuccess()) {
                            authenticateType = result.data
                        }
                    }
                })
    }
}
