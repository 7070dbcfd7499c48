/*
 * Shows one post as an image-viewer popup, with an author header, topic-tagged text, and controls
 * for liking, collecting, deleting, reporting and commenting. onCreate wires the click handlers
 * and then starts two requests through mActivity.requestHttpData: one for the post detail and one
 * for the comment permission rule. The detail response fills the views and sets hasLike and
 * hasCollect, and the toggle handlers flip those flags once their own request succeeds. Successful
 * like, collect and delete actions post EventBus events tagged with mType and mPosition, so a list
 * showing the same post can update that row.
 */
package com.obnelix.ui.dynamic.detail

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import com.hjq.toast.ToastUtils
import com.obnelix.R
import com.obnelix.dialog.CommentDialog
import com.obnelix.dialog.DeleteDynamicDialog
import com.obnelix.dialog.ToAuthDialog
import com.obnelix.dialog.ToEditInfoDialog
import com.obnelix.dialog.ToIdentityAuthingDialog
import com.obnelix.event.DynamicCollectChangeEvent
import com.obnelix.event.DynamicDeleteChangeEvent
import com.obnelix.event.DynamicLikeChangeEvent
import com.obnelix.popup.DynamicDetailMorePopup
import com.obnelix.popup.DynamicDetailSharePopup
import com.obnelix.provider.DynamicServiceProvider
import com.obnelix.provider.UserServiceProvider
import com.obnelix.ui.dynamic.report.ReportActivity
import com.obnelix.ui.main.UserInfoEntity
import com.obnelix.ui.mine.user.profile.ProfileJobActivity
import com.obnelix.utils.CacheDataUtils
import com.obnelix.weight.AvatarImageView
import com.lxj.xpopup.core.ImageViewerPopupView
import com.lxj.xpopup.interfaces.OnSrcViewUpdateListener
import com.obtalio.tbcommon.CommonApplication
import com.obtalio.tbcommon.base.activity.BaseActivity
import com.obtalio.tbcommon.base.entity.BaseEntity
import com.obtalio.tbcommon.net.BaseResultObserver

import org.greenrobot.eventbus.EventBus

/**
 * Create it with the secondary constructor. The primary one leaves the lateinit mActivity unset,
 * and onCreate uses mActivity for its requests and dialogs.
 */
class DynamicDetailPerviewPopup(context: Context) : ImageViewerPopupView(context) {
    /**
     * Post id sent with every request and passed to the report screen. It stays empty unless the
     * secondary constructor sets it.
     */
    private var mId: String = ""
    /**
     * Row index in the calling list. Events are posted only when it is 0 or more, so the default
     * -1 means there is no row to update.
     */
    private var mPosition: Int = -1
    private var pvIndex = -1;
    /**
     * hasCollect and hasLike start from the server flags in setDetailData. The toggle handlers
     * invert them after each successful request, and the new value picks the icon and goes into
     * the event.
     */
    private var hasCollect = false
    private var hasLike = false
    /**
     * Title text, which onCreate writes into mTvTitle.
     */
    private var mTitle = ""
    /**
     * One of the TYPE_* constants in the companion object. It is copied unchanged into every
     * posted event so that receivers can tell which list the row belongs to.
     */
    private var mType = TYPE_SQUARE
    /**
     * Author id from the detail response, handed to the more-options popup. It is empty until the
     * detail has loaded.
     */
    private var mUserId = ""
    private lateinit var mActivity: BaseActivity
    private var onMyListener: OnMyListener? = null
    /**
     * Comment permission rule. It is set only by a successful getDynamicAuthenticateType response,
     * so checkComment must test isInitialized before reading it.
     */
    private lateinit var authenticateType: DynamicAuthenticateTypeEntity

    constructor(
        context: Context,
        mActivity: BaseActivity,
        id: String,
        position: Int,
        pvIndex: Int,
        type: Int
    ) : this(context) {
        this.mId = id
        this.mPosition = position
        this.pvIndex = pvIndex
        this.mType = type
        this.mActivity = mActivity
    }

    override fun onCreate() {
        // super.onCreate comes first because the findViewById calls below need the layout returned
        // by getImplLayoutId.
        super.onCreate()
        findViewById<TextView>(R.id.mTvTitle).text = mTitle
        findViewById<FrameLayout>(R.id.mLayoutBack).setOnClickListener {
            // The back button only notifies the listener and does not dismiss the popup itself, so
            // nothing happens if no listener was set.
            onMyListener?.onDismiss()
        }
        findViewById<ImageView>(R.id.mIvReport)?.setOnClickListener {
            // 隐藏键盘
            val windowInsetsController = ViewCompat.getWindowInsetsController(rootView)
            // The keyboard is hidden before the options popup opens over the content.
            windowInsetsController?.hide(WindowInsetsCompat.Type.ime())

            setRightMore()
        }
        initHeaderView()
        // Listeners are wired before the requests start, so controls are clickable while data is
        // still loading. Anything tapped in that window works with the default flags and an empty
        // mUserId.
        initData()
    }

    /**
     * Starts the detail request and the permission-rule request independently. Their responses can
     * arrive in either order.
     */
    fun initData() {
        getDynamicDetailData()

        getDynamicAuthenticateType()
    }

    /**
     * Passes the listener straight to the base popup and returns it for chaining.
     */
    override fun setSrcViewUpdateListener(srcViewUpdateListener: OnSrcViewUpdateListener): ImageViewerPopupView {
        return super.setSrcViewUpdateListener(srcViewUpdateListener)
    }

    private fun setRightMore() {
        // The popup receives mUserId, which is still empty if the detail has not arrived yet. Its
        // two callbacks open the share popup or start the report screen for mId.
        val mPopup = DynamicDetailMorePopup(
            mActivity, mUserId,
            {
                // 分享
                DynamicDetailSharePopup(mActivity).show(rootView)
            },
            {
                // 举报
                ReportActivity.start(mActivity, mId)
            }
        )
        mPopup.show(rootView)
    }

    private fun initHeaderView() {
        findViewById<ImageView>(R.id.mIvCollect)?.setOnClickListener {
            changeDynamicCollect()
        }

        findViewById<LinearLayout>(R.id.mLayoutZan)?.setOnClickListener {
            changeDynamicZan()
        }

        findViewById<ImageView>(R.id.mIvDelete)?.setOnClickListener {
            DeleteDynamicDialog(mActivity, { deleteDynamic() }).show()
        }

        findViewById<LinearLayout>(R.id.mLayoutZan)?.setOnClickListener {
            changeDynamicZan()
        }

        // Tapping the comment field opens CommentDialog prefilled with the current text. The
        // callback writes the edited text back and clicks submit, so dialog input goes through the
        // same empty check and permission gate as a direct tap.
        findViewById<AppCompatTextView>(R.id.mEtComment).setOnClickListener {
            val commentDialog = CommentDialog(mActivity,
                "",
                findViewById<AppCompatTextView>(R.id.mEtComment).text.toString(),
                { content ->
                    findViewById<AppCompatTextView>(R.id.mEtComment).text = content
                    findViewById<TextView>(R.id.mTvSubmitComment).performClick()
                })
            // The setters return nullable values, which is why safe calls are needed to continue
            // the chain.
            commentDialog.setGravity(Gravity.BOTTOM)
                ?.setElevation(0)
                ?.setTrend(true)
            commentDialog.show(
                mActivity.supportFragmentManager,
                "CommentDialog"
            )
        }

        // 提交评论
        findViewById<TextView>(R.id.mTvSubmitComment)?.setOnClickListener {
            // The text is trimmed, so a comment of only spaces counts as empty and is rejected
            // with a toast.
            val content = findViewById<AppCompatTextView>(R.id.mEtComment).text.toString()
                .trim()
            if (TextUtils.isEmpty(content)) {
                ToastUtils.show("请输入评论内容")
                return@setOnClickListener
            }

            // A parent_id and reply_id of "0" send the text as a comment on the post itself rather
            // than as a reply.
            checkComment(content, mId, "0", "0")
        }

        findViewById<AppCompatTextView>(R.id.mEtComment)?.addTextChangedListener(object :
            TextWatcher {
            // The submit label's color follows whether the field has text. The check uses the
            // untrimmed length, so spaces alone brighten it.
            override fun afterTextChanged(s: Editable) {
                if (s.length > 0) {
                    findViewById<TextView>(R.id.mTvSubmitComment).setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.colorTextWhite
                        )
                    )
                } else {
                    findViewById<TextView>(R.id.mTvSubmitComment).setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.colorTextWhite_60
                        )
                    )
                }
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        })
    }

    /**
     * Failures and a missing data payload are ignored, so the views keep their layout defaults.
     */
    private fun getDynamicDetailData() {
        val observable = CommonApplication.getInstance().getController()
            .getProvider(DynamicServiceProvider::class.java)
            .getDynamicDetailData(mId)
        mActivity.requestHttpData(
            "getDynamicDetailData",
            observable,
            object : BaseResultObserver<DynamicDetailEntity?>() {
                override fun onRequestComplete(t: DynamicDetailEntity?) {
                    if (t?.isReqSuccess() == true) {
                        t.data?.let {
                            setDetailData(it)
                        }
                    }
                }
            },
        )
    }

    private fun setDetailData(mEntity: DynamicDetailEntity) {
        // mUserId is stored before the views are filled because the options popup reads it.
        mUserId = mEntity.user_id ?: ""
        findViewById<AvatarImageView>(R.id.mIvAvatar).setAvatarPath(mEntity.avatar)
        findViewById<AvatarImageView>(R.id.mIvAvatar).setUserId(mEntity.user_id)
        findViewById<AvatarImageView>(R.id.mIvAvatar).setUserInformationStatus(mEntity.new_user)
        if (TextUtils.equals(mEntity.identity_status, "1")) {
            findViewById<ImageView>(R.id.mIvVerify).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.mIvVerify).visibility = View.GONE
        }
        // Server flags are strings, and only "1" counts as set. Any other value, including null,
        // shows the unset state.
        if (TextUtils.equals(mEntity.is_collect, "1")) {
            hasCollect = true
            findViewById<ImageView>(R.id.mIvCollect).setImageResource(R.drawable.icon_dynamic_like_true)
        } else {
            hasCollect = false
            findViewById<ImageView>(R.id.mIvCollect).setImageResource(R.drawable.icon_dynamic_like_false)
        }
        if (TextUtils.equals(mEntity.is_like, "1")) {
            hasLike = true
            findViewById<ImageView>(R.id.mIvZan).setImageResource(R.mipmap.icon_dynamic_zan_true)
            findViewById<TextView>(R.id.mTvZanCount).setTextColor(Color.parseColor("#0EB7CB"))
        } else {
            hasLike = false
            findViewById<ImageView>(R.id.mIvZan).setImageResource(R.mipmap.icon_dynamic_zan_false_trans_60)
            findViewById<TextView>(R.id.mTvZanCount).setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.colorTextWhite_60
                )
            )
        }
        findViewById<TextView>(R.id.mTvNickname).text = mEntity.nickname
        // With an age of 25, the text is "25" followed by the age suffix, three spaces, and
        // address_text.
        findViewById<TextView>(R.id.mTvAgeAddress).text = "${mEntity.age}岁   ${mEntity.address_text}"
        setContentData(mEntity)
        findViewById<TextView>(R.id.mTvTime).text = mEntity.publish_time ?: ""
        // Missing counts show as "0". changeDynamicZan later parses mTvZanCount back into a
        // number, so the like count must stay digits.
        findViewById<TextView>(R.id.mTvCommentCount).text = mEntity.comment_num ?: "0"
        findViewById<TextView>(R.id.mTvZanCount).text = mEntity.like_num ?: "0"

        // If the author is the cached current user, delete is shown and collect is hidden. Any
        // other author gets the opposite.
        if (TextUtils.equals(
                mEntity.user_id,
                CacheDataUtils.userInfoData?.id
            )
        ) {
            findViewById<ImageView>(R.id.mIvDelete).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.mIvCollect).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.mIvDelete).visibility = View.GONE
            findViewById<ImageView>(R.id.mIvCollect).visibility = View.VISIBLE
        }
    }

    private fun setContentData(mEntity: DynamicDetailEntity) {
        // Builds HTML in which the topics are grey, prefixed with '#' and separated by commas,
        // followed by three spaces and the post text. Topics A and B with text "hi" give <font
        // color=…>#A,#B</font>   hi.
        val topicText = StringBuilder()
        mEntity.topics?.let {
            topicText.append("<font color=\"#989899\">")
            // Despite its name, isFirst becomes true once the first topic is written, so commas
            // appear only between names.
            var isFirst = false
            it.forEach { topics ->
                if (isFirst) {
                    topicText.append(",")
                } else {
                    isFirst = true
                }
                topicText.append("#")
                    .append(TextUtils.htmlEncode(topics.name.toString()))
            }
            topicText.append("</font>")
        }
        topicText.append("   ")
            .append(TextUtils.htmlEncode(mEntity.content.toString()))
        findViewById<TextView>(R.id.mTvContent).text = Html.fromHtml(topicText.toString())
    }

    // 收藏/取消收藏
    private fun changeDynamicCollect() {
        // The icon and flag change only after the server confirms the toggle, so a failed request
        // leaves the display unchanged.
        val observable = CommonApplication.getInstance().getController()
            .getProvider(DynamicServiceProvider::class.java)
            .changeDynamicCollect(mId)
        mActivity.requestHttpData(
            "changeDynamicCollect",
            observable,
            object : BaseResultObserver<BaseEntity?>() {
                override fun onRequestComplete(t: BaseEntity?) {
                    if (t?.isReqSuccess() == true) {
                        if (hasCollect) {
                            hasCollect = false
                            findViewById<ImageView>(R.id.mIvCollect).setImageResource(R.drawable.icon_dynamic_like_false)
                            ToastUtils.show("取消收藏")
                        } else {
                            hasCollect = true
                            findViewById<ImageView>(R.id.mIvCollect).setImageResource(R.drawable.icon_dynamic_like_true)
                            ToastUtils.show("收藏成功")
                        }

                        // hasCollect has already been flipped here, so the event carries the new
                        // state.
                        if (mPosition >= 0)
                            EventBus.getDefault().post(
                                DynamicCollectChangeEvent(
                                    mType, mPosition, hasCollect
                                )
                            )
                    }
                }
            },
        )
    }

    // 点赞/取消点赞
    private fun changeDynamicZan() {
        // Same confirm-then-flip pattern as collect. The like count is read back from the
        // displayed text instead of being stored in a field.
        val observable = CommonApplication.getInstance().getController()
            .getProvider(DynamicServiceProvider::class.java)
            .changeDynamicZan(mId)
        mActivity.requestHttpData(
            "changeDynamicZan",
            observable,
            object : BaseResultObserver<BaseEntity?>() {
                override fun onRequestComplete(t: BaseEntity?) {
                    if (t?.isReqSuccess() == true) {
                        var count =
                            findViewById<TextView>(R.id.mTvZanCount).text?.toString()?.toInt() ?: 0
                        if (hasLike) {
                            hasLike = false
                            count--
                            if (count < 0)
                                count = 0
                            findViewById<ImageView>(R.id.mIvZan).setImageResource(R.mipmap.icon_dynamic_zan_false)
                            findViewById<TextView>(R.id.mTvZanCount).setTextColor(Color.WHITE)
                        } else {
                            hasLike = true
                            count++
                            findViewById<ImageView>(R.id.mIvZan).setImageResource(R.mipmap.icon_dynamic_zan_true)
                            findViewById<TextView>(R.id.mTvZanCount).setTextColor(Color.parseColor("#0EB7CB"))
                        }
                        findViewById<TextView>(R.id.mTvZanCount).text = count.toString()
                        if (mPosition >= 0)
                            EventBus.getDefault().post(
                                DynamicLikeChangeEvent(
                                    mType, mPosition, hasLike
                                )
                            )
                    }
                }
            },
        )
    }

    // 提交动态评论
    private fun submitDynamicComment(
        content: String,
        dynamic_id: String,
        parent_id: String,
        reply_id: String
    ) {
        // The service takes the arguments in a different order than this method: dynamic_id,
        // parent_id, reply_id, then content.
        val observable = CommonApplication.getInstance().getController()
            .getProvider(DynamicServiceProvider::class.java)
            .submitDynamicComment(dynamic_id, parent_id, reply_id, content)
        mActivity.requestHttpData(
            "submitDynamicComment",
            observable,
            object : BaseResultObserver<BaseEntity?>() {
                override fun onRequestComplete(t: BaseEntity?) {
                    if (t?.isReqSuccess() == true) {
                        ToastUtils.show(t.msg)
                        // Clearing the field triggers afterTextChanged, which dims the submit
                        // label again.
                        findViewById<AppCompatTextView>(R.id.mEtComment).text = ""
                    }
                }
            },
        )
    }

    /**
     * Public so that the delete confirmation dialog's callback can call it.
     */
    fun deleteDynamic() {
        val observable = CommonApplication.getInstance().getController()
            .getProvider(DynamicServiceProvider::class.java)
            .deleteDynamic(mId)
        mActivity.requestHttpData(
            "deleteDynamic",
            observable,
            object : BaseResultObserver<BaseEntity?>() {
                override fun onRequestComplete(t: BaseEntity?) {
                    if (t?.isReqSuccess() == true) {
                        ToastUtils.show(t.msg)
                        // The delete event is posted only when a list row is known, matching the
                        // like and collect events.
                        if (mPosition >= 0) {
                            EventBus.getDefault()
                                .post(DynamicDeleteChangeEvent(mType, mPosition))
                        }
                    }
                    // The popup is dismissed after any response, including one that was not a
                    // success.
                    this@DynamicDetailPerviewPopup.dismiss()
                }
            },
        )
    }

    /**
     * Updates both the field and the title view. The view must already exist when this is called.
     */
    fun setTitle(title: String) {
        mTitle = title
        findViewById<TextView>(R.id.mTvTitle).text = mTitle
    }

    override fun getImplLayoutId(): Int {
        return R.layout.activity_dynamic_perview
    }

    fun setOnMyListener(onMyListener: OnMyListener) {
        this.onMyListener = onMyListener
    }

    /**
     * Declared as a fun interface so callers can pass a lambda. Only the back button invokes it.
     */
    fun interface OnMyListener {
        fun onDismiss()
    }

    companion object {
        const val TYPE_SQUARE = 1
        const val TYPE_OTHER_PEOPLE = 2
        const val TYPE_MY_POST = 3
        const val TYPE_COLLECT = 4
    }

    // 评论
    private fun checkComment(
        content: String, dynamic_id: String, parent_id: String, reply_id: String
    ) {
        // authenticateType is assigned by getDynamicAuthenticateType only on a successful
        // response; until then it is requested again and no comment is sent. Status "1" allows
        // commenting with no further checks.
        if (!::authenticateType.isInitialized) {
            getDynamicAuthenticateType()
            return
        }
        // Status "1" allows commenting immediately. Any other status uses type to choose which
        // profile requirement must be met, and an unlisted type sends nothing.
        if (authenticateType.status == "1") {
            submitDynamicComment(content, dynamic_id, parent_id, reply_id)
        } else {
            when (authenticateType.type) {
                "1" -> {
                    // 完善资料
                    if (CacheDataUtils.userInfoData?.new_user == "0") {
                        submitDynamicComment(content, dynamic_id, parent_id, reply_id)
                    } else {
                        CacheDataUtils.userInfoData?.information_status?.let {
                            ToEditInfoDialog(mActivity, it, "").show()
                        }
                    }
                }

                "2" -> {
                    val userInfo = CacheDataUtils.userInfoData
                    val sta3 = userInfo?.profession_status
                    // For type "2", profession status "1" allows the comment and "2" shows the
                    // pending dialog. Any other value first requires identity verification through
                    // checkIdAuth before opening the job profile screen.
                    if (sta3 == "1") {
                        submitDynamicComment(content, dynamic_id, parent_id, reply_id)
                    } else if (sta3 == "2") {
                        ToIdentityAuthingDialog(mActivity, "")
                            .showDialog(
                                R.mipmap.ic_jobauth_ing,
                                "职业认证中…",
                                "你的职业正在认证中，点击催一下吧～"
                            )
                    } else {
                        if (checkIdAuth(CacheDataUtils.userInfoData, "实名认证后可使用职业认证哦")) {
                            ProfileJobActivity.start(mActivity)
                        }
                    }
                }
                "3" -> {
                    // 实名认证
                    val userInfo = CacheDataUtils.userInfoData
                    val sta2 = userInfo?.identity_status
                    // For type "3", identity status "1" allows the comment, "2" shows the pending
                    // dialog, and anything else, including a missing user, opens the verify
                    // dialog.
                    if (sta2 == "1") {
                        submitDynamicComment(content, dynamic_id, parent_id, reply_id)
                    } else if (sta2 == "2") {
                        ToIdentityAuthingDialog(mActivity, "").show()
                    } else {
                        ToAuthDialog(
                            mActivity, ""
                        ).show()
                    }
                }
            }
        }
    }

    /**
     * 检查userInfo是否进行了实名认证
     *
     * @param userInfo
     * @return boolean
     */
    private fun checkIdAuth(userInfo: UserInfoEntity?, tips: String): Boolean {
        // Only identity_status "1" passes. A status of "2" shows the caller's tips text, and any
        // other value, including a null userInfo, shows the generic message and returns false.
        return if (userInfo?.identity_status == "1") {
            // 已认证
            true
        } else {
            // 未认证
            if (userInfo?.identity_status == "2") {
                ToastUtils.show(tips)
            } else {
                ToastUtils.show("请先完成实名认证")
            }
            false
        }
    }

    /**
     * Called from initData and again from checkComment while authenticateType is unset. A comment
     * tapped before the rule loads is therefore dropped and has to be submitted again.
     */
    private fun getDynamicAuthenticateType() {
        val observable = CommonApplication.getInstance().getController()
            .getProvider(UserServiceProvider::class.java)
            .getDynamicAuthenticateType()
        mActivity.requestHttpData(
            "getDynamicAuthenticateType",
            observable,
            object : BaseResultObserver<DynamicAuthenticateTypeEntity?>(false, false) {
                override fun onRequestComplete(t: DynamicAuthenticateTypeEntity?) {
                    if (t?.isReqSuccess() == true) {
                        // A failed or unsuccessful response leaves authenticateType unassigned, so
                        // the next comment attempt requests the rule again.
                        authenticateType = t.data
                    }
                }
            },
        )
    }
}
