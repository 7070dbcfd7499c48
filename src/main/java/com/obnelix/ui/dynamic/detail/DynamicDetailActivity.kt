/*
 * Shows one post with its author, text or structured content, images, counts and like and collect
 * state above a paged comment list, and lets the user like, collect, share, report, delete and
 * comment. initView builds the comment adapter, then the header it hosts, then the empty view
 * placed inside that header; initData reads the extras and starts three requests: the detail, the
 * first comment page and the commenting rule. The detail response fills the header through
 * setDetailData, comment pages go into mCommentAdapter, and the rule lands in authenticateType,
 * which checkComment reads before any comment is sent. Like, collect and delete results are
 * broadcast over EventBus with mType and mPosition, but only when a list position was passed in.
 * Pull-to-refresh resets to page one and reruns the same three requests.
 */
package com.obnelix.ui.dynamic.detail

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONArray
import com.andview.refreshview.XRefreshView
import com.bigkoo.convenientbanner.holder.Holder
import com.github.penfeizhou.animation.apng.APNGDrawable
import com.github.penfeizhou.animation.loader.AssetStreamLoader
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.hjq.toast.ToastUtils
import com.obnelix.R
import com.obnelix.adapter.DynamicDetailCommentAdapter
import com.obnelix.adapter.DynamicListImageAdapter
import com.obnelix.adapter.DynamicMarriageListAdapter
import com.obnelix.adapter.FlowDynamicTagAdapter
import com.obnelix.dialog.CommentDialog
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
import com.obnelix.ui.dynamic.release.DynamicMarriageEntity
import com.obnelix.ui.dynamic.report.ReportActivity
import com.obnelix.ui.main.UserInfoEntity
import com.obnelix.ui.mine.user.profile.ProfileJobActivity
import com.obnelix.utils.CacheDataUtils
import com.obnelix.weight.AvatarImageView
import com.obnelix.weight.GridDividerItemDecoration
import com.obnelix.weight.ListRefreshHeader
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.photoview.PhotoView
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.base.entity.BaseEntity
import com.obtalio.tbcommon.imageloader.loader.ImageLoader
import com.obtalio.tbcommon.imageloader.okhttp.GlideApp
import com.obtalio.tbcommon.imageloader.selector.GlideEngine
import com.obtalio.tbcommon.net.BaseResultObserver
import com.obtalio.tbcommon.net.UrlConstants
import com.obtalio.tbcommon.utils.ClipboardUtils
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import me.jessyan.autosize.utils.AutoSizeUtils
import org.apache.commons.text.StringEscapeUtils
import org.greenrobot.eventbus.EventBus

class DynamicDetailActivity : BaseActionBarActivity() {
    /**
     * The type constants travel with the change events so that the receiving list can tell which
     * of its lists the position refers to. mType falls back to TYPE_SQUARE when the extra is
     * absent.
     */
    companion object {
        /**
         * 广场
         */
        const val TYPE_SQUARE = 1

        /**
         * 他人动态
         */
        const val TYPE_OTHER_PEOPLE = 2

        /**
         * 关注-我发布的动态
         */
        const val TYPE_MY_POST = 3

        /**
         * 关注-收藏的动态
         */
        const val TYPE_COLLECT = 4

        /**
         * Does nothing when context is null. initData reads the extras back under the same "id",
         * "position" and "type" keys, so those keys must stay in step. Passing a negative position
         * means no change events are posted from this screen.
         */
        fun start(context: Context?, id: String, position: Int, type: Int) {
            if (context != null) {
                val intent = Intent(context, DynamicDetailActivity::class.java)
                intent.putExtra("id", id)
                intent.putExtra("position", position)
                intent.putExtra("type", type)
                context.startActivity(intent)
            }
        }
    }

    /**
     * Post id used by every request; it stays empty until initData reads the extra.
     */
    private var mId = ""
    /**
     * Index of the post in the list that opened this screen; -1 is the default, and every event
     * post is guarded by mPosition >= 0.
     */
    private var mPosition = -1
    /**
     * Local mirror of the server's collect state: it is set from the detail response and flipped
     * only after a successful toggle, so it decides which icon, toast and event value come next.
     */
    private var hasCollect: Boolean = false
    /**
     * Same role as hasCollect, for likes; setZanInfo branches on it, so it must already hold the
     * new state when that method is called.
     */
    private var hasLike: Boolean = false

    /**
     * Header inflated in initHeaderView; setEmptyView and setDetailData look views up in it, so it
     * must exist before either of them runs.
     */
    private lateinit var mHeaderView: View
    private lateinit var emptyView: View
    /**
     * Created in initView. The header and, through it, the empty view live inside this adapter, so
     * they scroll with the comments.
     */
    var mCommentAdapter: DynamicDetailCommentAdapter? = null
    /**
     * Reusable dialog for top-level comments, built once with "0" as both the parent id and the
     * reply id.
     */
    private var commentDialog: CommentDialog? = null

    /**
     * Last loaded detail; it stays null until the first successful detail response, so sharing
     * falls back to empty share fields and the poster action does nothing until then.
     */
    var userEntity: DynamicDetailEntity? = null

    /**
     * 评论分页
     */
    private var mCommentPage = 1
    /**
     * Origin list type from the intent, echoed back in every change event.
     */
    private var mType = TYPE_SQUARE

    /**
     * 动态作者id
     */
    private var mUserId: String = ""

    /**
     * Commenting rule from the server. It is set only by a successful getDynamicAuthenticateType,
     * so checkComment checks isInitialized first to avoid an UninitializedPropertyAccessException.
     */
    private lateinit var authenticateType: DynamicAuthenticateTypeEntity

    override fun setContentLayoutId(): Int = R.layout.activity_dynamic_detail

    /**
     * Order matters: the adapter must exist before initHeaderView adds the header to it, and
     * mHeaderView must exist before setEmptyView inserts the empty view into it.
     */
    override fun initView(savedInstanceState: Bundle?) {
        findViewById<FrameLayout>(R.id.mLayoutBack).setOnClickListener { onBackPressed() }

        initXRefresh()

        // The three lambdas handle nested replies inside a comment row: tapping a reply to answer
        // it, liking a reply, and long-pressing a reply to open the delete popup.
        mCommentAdapter = DynamicDetailCommentAdapter({ mEntity ->
            if (CacheDataUtils.isPerview) {
                ToRegistDialog(
                    this,
                    getString(R.string.toregist_square_tips)
                ).show()
            } else {
                // Answering a nested reply keeps the same floor: the reply's parent_id is reused
                // as the parent, and the reply's own id becomes reply_id.
                val mHinit = "回复:@${mEntity.nickname}"
                CommentDialog(this, mHinit, "") { mEditContent ->
                    checkComment(mEditContent, mId, mEntity.parent_id ?: "", mEntity.id ?: "")
                }
                    .setGravity(Gravity.BOTTOM)
                    .setElevation(0)
                    .setTrend(true)
                    .show(supportFragmentManager, "CommentDialog")
            }

        }, { mEntity, position, replyPosition ->
            if (CacheDataUtils.isPerview) {
                ToRegistDialog(
                    this,
                    getString(R.string.toregist_square_tips)
                ).show()
            } else {
                // position is the outer comment row and replyPosition is the index inside its
                // nested replies; the adapter's changeZan receives both only after the server
                // accepts.
                changeDynamicCommentZan(mEntity.id ?: "", position, replyPosition)
            }
        }, { mEntity, helper, position, replyPosition ->
            if (!CacheDataUtils.isPerview) {
                //动态评论 管理权限 0禁止删除  1拥有删除权限
                if (TextUtils.equals(mEntity.is_delete, "1")) {
                    // The second callback asks, deletes the reply on the server and then removes
                    // it from the nested adapter at replyPosition.
                    DynamicDetailMorePopup(
                        this,
                        mEntity.user_id ?: "",
                        {},
                        ShowDeleteReplyDialog(this, mEntity, helper, replyPosition)
                    ).show(getRootView())
                }
            }

        })

        findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mCommentAdapter

        // A long press on a comment body offers deletion only when the server marked is_delete as
        // "1" for that comment.
        mCommentAdapter?.addChildLongClickViewIds(R.id.mLayoutContent)
        mCommentAdapter?.setOnItemChildLongClickListener { adapter, view, position ->
            val mBean = mCommentAdapter?.getItem(position)
            if (mBean != null) {
                if (view.id == R.id.mLayoutContent) {
                    if (TextUtils.equals(mBean.is_delete, "1")) {
                        DynamicDetailMorePopup(
                            this,
                            mBean.user_id ?: "",
                            {},
                            ShowDeleteCommentDialog(this, mBean, position)
                        ).show(getRootView())
                    }
                }
            }
            // Returning true consumes the long press.
            true
        }

        // The page is bumped before the request is made; getDynamicCommentData rolls it back if
        // the request fails, so a retry asks for the same page.
        mCommentAdapter?.loadMoreModule?.setOnLoadMoreListener {
            mCommentPage++
            getDynamicCommentData()
        }

        mCommentAdapter?.addChildClickViewIds(
            R.id.mTvCommentZan,
            R.id.mLayoutContent,
            R.id.mTvExpand
        )
        // Handles taps on top-level comments. Liking uses -1 as replyPosition to mean the comment
        // itself, tapping the body opens a reply, and expand toggles isExpand and rebinds the row.
        mCommentAdapter?.setOnItemChildClickListener { adapter, view, position ->
            val mBean = mCommentAdapter?.getItem(position)
            if (mBean != null) {
                when (view.id) {
                    R.id.mTvCommentZan -> {
                        if (CacheDataUtils.isPerview) {
                            ToRegistDialog(
                                this,
                                getString(R.string.toregist_square_tips)
                            ).show()
                        } else {
                            // A replyPosition of -1 marks a like on the top-level comment rather
                            // than on one of its replies.
                            changeDynamicCommentZan(mBean.id ?: "", position, -1)
                        }
                    }

                    R.id.mLayoutContent -> {

                        if (CacheDataUtils.isPerview) {
                            ToRegistDialog(
                                this,
                                getString(R.string.toregist_square_tips)
                            ).show()
                        } else {
                            val mHinit = "回复:@${mBean.nickname}"
                            // When replying to a top-level comment, its id is sent as both
                            // parent_id and reply_id, so the reply is filed under that comment's
                            // floor.
                            CommentDialog(
                                this,
                                mHinit,
                                ""
                            ) { mEditContent ->
                                checkComment(mEditContent, mId, mBean.id ?: "", mBean.id ?: "")
                            }.setGravity(Gravity.BOTTOM).setElevation(0).setTrend(true).show(
                                supportFragmentManager, "CommentDialog"
                            )
                        }

                    }

                    R.id.mTvExpand -> {
                        // Only the local flag changes here; setData rebinds the row so the adapter
                        // can redraw it expanded or collapsed.
                        mBean.isExpand = !mBean.isExpand
                        mCommentAdapter?.setData(position, mBean)
                    }
                }
            }

        }

        // mutate() gives this view its own copy of the drawable state, so setting alpha to 0 does
        // not also change other views that share the same background resource.
        findViewById<TextView>(R.id.mTvSubmitComment).background.mutate().alpha = 0
        // Top-level comments send "0" for both the parent id and the reply id.
        commentDialog = CommentDialog(this, "", "") { mEditContent ->
            checkComment(mEditContent, mId, "0", "0")
        }
        commentDialog?.setGravity(Gravity.BOTTOM)?.setElevation(0)?.setTrend(true)

        // Reuses the same dialog instance on every tap instead of building a new one.
        findViewById<FrameLayout>(R.id.mLayoutSend).setOnClickListener {
            commentDialog?.show(supportFragmentManager, "CommentDialog")
        }

        initHeaderView()

        setEmptyView()
    }

    /**
     * dynamic_id  string 动态id
     * parent_id   string 评论内容的父级评论id（相当于父楼层）
     * reply_id    string 回复的id
     */

    fun checkComment(mEditContent: String, dynamic_id: String, parent_id: String, reply_id: String) {

        // When the rule has not arrived yet, this only starts fetching it and returns; the typed
        // text is not submitted in this call, and sending again after the response arrives goes
        // through the checks below.
        if (!this::authenticateType.isInitialized) {
            getDynamicAuthenticateType()
            return
        }
        // Status "1" lets the comment through directly. Otherwise type picks the gate: "1" needs
        // new_user "0", "2" needs profession_status "1", and "3" needs identity_status "1". Any
        // other type does nothing.
        if (TextUtils.equals(authenticateType.status, "1")) {
            submitDynamicComment(mEditContent, dynamic_id, parent_id, reply_id)
        } else {
            //说明需要通过认证
            when (authenticateType.type) {
                "1" -> {
                    //信息完善
                    if (CacheDataUtils.userInfoData?.new_user
                        == "0"
                    ) {
                        //说明信息完善了
                        submitDynamicComment(mEditContent, dynamic_id, parent_id, reply_id)
                    } else {
                        //说明信息没有完善
                        CacheDataUtils.userInfoData?.information_status?.let {
                            // The edit-info dialog is shown only when information_status is
                            // non-null; otherwise the tap has no visible effect.
                            ToEditInfoDialog(this, it, "").show()
                        }
                    }
                }
                "2" -> {
                    //职业认证
                    if (CacheDataUtils.userInfoData?.profession_status
                        == "1"
                    ) {
                        //1认证通过
                        submitDynamicComment(mEditContent, dynamic_id, parent_id, reply_id)
                    } else if (CacheDataUtils.userInfoData?.profession_status
                        == "2"
                    ) {
                        //2正在认证
                        ToIdentityAuthingDialog(
                            this,
                            ""
                        ).showDialog(
                            R.mipmap.ic_jobauth_ing,
                            "职业认证中…",
                            "你的职业正在认证中，点击催一下吧～"
                        )

                    } else {
                        //0未认证  回退 请进行职业认证
                        if (checkIdAuth(
                                CacheDataUtils.userInfoData,
                                "实名认证后可使用职业认证哦"
                            )
                        ) {
                            // An unverified profession leads to the profession screen only when
                            // checkIdAuth confirms identity verification; otherwise checkIdAuth
                            // has already shown a toast.
                            ProfileJobActivity.start(this)
                        }
                    }
                }
                "3" -> {
                    //实名认证
                    //身份信息状态 1认证通过,2正在审核,0或空未认证
                    if (CacheDataUtils.userInfoData?.identity_status
                        == "1"
                    ) {
                        //认证通过
                        submitDynamicComment(mEditContent, dynamic_id, parent_id, reply_id)
                    } else if (CacheDataUtils.userInfoData?.identity_status
                        == "2"
                    ) {
                        // Identity review in progress ("2") shows the pending dialog; every other
                        // value, including null, falls through to the verification prompt below.
                        ToIdentityAuthingDialog(
                            this,
                            ""
                        ).show()
                    } else {
                        // Reached for identity_status "0", empty or null, and also when
                        // userInfoData itself is null.
                        ToAuthDialog(
                            this,
                            ""
                        ).show()
                    }
                }
            }
        }
    }

    /**
     * The empty view sits inside the header's comment section rather than acting as the adapter's
     * empty view, so the post header stays visible when there are no comments.
     * getDynamicCommentData toggles it after each response.
     */
    private fun setEmptyView() {
        emptyView = layoutInflater.inflate(R.layout.layout_no_empty_view, null, false)
        val ivTip = emptyView.findViewById<ImageView>(R.id.ivTip)
        val tvTip = emptyView.findViewById<TextView>(R.id.tvTip)
        ivTip.setImageResource(R.mipmap.icon_no_msg)
        tvTip.text = "暂无评论"
        // The top padding is 200 raw pixels, not dp.
        emptyView.setPadding(0, 200, 0, 0)

        val mLayoutDynamicPl = mHeaderView.findViewById<LinearLayout>(R.id.mlayoutDynamicPl)
        mLayoutDynamicPl.addView(emptyView)
    }

    /**
     * Of the listener callbacks, only the no-argument onRefresh does any work; the others are left
     * empty.
     */
    private fun initXRefresh() {
        findViewById<XRefreshView>(R.id.xRefreshView).setXRefreshViewListener(object : XRefreshView.XRefreshViewListener {
            override fun onRefresh(isPullDown: Boolean) {
            }

            override fun onLoadMore(isSilence: Boolean) {
            }

            override fun onRelease(direction: Float) {
            }

            override fun onHeaderMove(headerMovePercent: Double, offsetY: Int) {
            }

            // Resetting the page first makes the comment response take the page-one branch and
            // replace the list instead of appending to it.
            override fun onRefresh() {
                mCommentPage = 1
                getDynamicDetailData()
                getDynamicCommentData()
                getDynamicAuthenticateType()
            }
        })
        findViewById<XRefreshView>(R.id.xRefreshView).setCustomHeaderView(ListRefreshHeader(this))
        findViewById<XRefreshView>(R.id.xRefreshView).setPinnedContent(true)
        // Auto load-more is off here because comment paging runs through the adapter's
        // loadMoreModule.
        findViewById<XRefreshView>(R.id.xRefreshView).setAutoLoadMore(false)
        findViewById<XRefreshView>(R.id.xRefreshView).setMoveForHorizontal(true)
    }

    /**
     * The header is inflated with no parent and then handed to the adapter. Most of its actions
     * are blocked for CacheDataUtils.isPerview users with a register prompt.
     */
    private fun initHeaderView() {
        mHeaderView = layoutInflater.inflate(R.layout.header_dynamic_detail, null, false)
        mCommentAdapter?.addHeaderView(mHeaderView)

        mHeaderView.findViewById<ImageView>(R.id.mIvMore).setOnClickListener {
            if (CacheDataUtils.isPerview) {
                ToRegistDialog(
                    this,
                    getString(R.string.toregist_square_tips)
                ).show()
            } else {
                // Passes the current post id to build the share link.
                setRightMore(mId)
            }
        }

        mHeaderView.findViewById<ImageView>(R.id.mIvCollect).setOnClickListener {
            if (CacheDataUtils.isPerview) {
                ToRegistDialog(
                    this,
                    getString(R.string.toregist_square_tips)
                ).show()
            } else {
                changeDynamicCollect()
            }

        }

        mHeaderView.findViewById<LinearLayout>(R.id.mLayoutZan).setOnClickListener {
            if (CacheDataUtils.isPerview) {
                ToRegistDialog(
                    this,
                    getString(R.string.toregist_square_tips)
                ).show()
            } else {
                changeDynamicZan()
            }

        }

        // This handler has no isPerview check; it asks for confirmation and then calls
        // deleteDynamic.
        mHeaderView.findViewById<ImageView>(R.id.mIvDelete).setOnClickListener {
            DeleteDynamicDialog(this) { deleteDynamic() }.show()
        }

    }

    /**
     * The three requests run independently. Only the detail response calls showContentView, so the
     * loading view waits on the detail request alone.
     */
    override fun initData() {
        mId = intent.getStringExtra("id") ?: ""
        mPosition = intent.getIntExtra("position", -1)
        mType = intent.getIntExtra("type", TYPE_SQUARE)

        showLoadView()
        getDynamicDetailData()
        getDynamicCommentData()
        getDynamicAuthenticateType()
    }

    /**
     * The share link combines the share host, the post id and the current user's id. Title,
     * description and thumbnail come from share_config, and the app launcher icon is used when the
     * icon is empty.
     */
    private fun setRightMore(mId: String) {
        val shareUrl = UrlConstants.getShareUrl()
        val shareLink = "${shareUrl}/h5/dynamic?target=${mId}&uid=${CacheDataUtils.userInfoData?.id}"

        val mShareMedia = UMWeb(shareLink)
        mShareMedia.title = userEntity?.share_config?.title
        mShareMedia.setThumb(
            if (TextUtils.isEmpty(userEntity?.share_config?.icon)) {
                UMImage(this, R.mipmap.ic_launcher)
            } else {
                UMImage(this, userEntity?.share_config?.icon)
            }
        )
        mShareMedia.description = userEntity?.share_config?.description

        // The post counts as the user's own when the author id equals the cached user id; this
        // decides what the popup offers.
        val mIsMine = TextUtils.equals(userEntity?.user_id, CacheDataUtils.userInfoData?.id)
        // The label follows hasCollect, so it reflects the latest successful toggle.
        val mCollectTips = if (hasCollect) "取消收藏" else "收藏"
        DynamicDetailSharePopup.create(this)
            ?.showMine(
                mIsMine, true, false,
                true
            )
            ?.setUmShare(mShareMedia)?.setCollectTips(mCollectTips)
            ?.setOnitemClickLister(object : DynamicDetailSharePopup.OnItemClickListener {
                override fun onReport() {
                    // Reports the author in mUserId, which stays empty until the detail has
                    // loaded.
                    ReportActivity.start(this@DynamicDetailActivity, mUserId, true)

                }

                override fun onBlackList() {
                    TODO("Not yet implemented")
                }

                // Goes straight to deletion, without the confirm dialog the header icon shows.
                override fun onDelete() {
                    deleteDynamic()
                }

                override fun onCollect() {
                    changeDynamicCollect()
                }

                override fun onCopy() {
                    // Copies the same link that was built for sharing.
                    ClipboardUtils.copyStrToClipboard(this@DynamicDetailActivity, shareLink)
                    showToast("复制成功")
                }

                // Opens the poster screen only once userEntity is loaded, passing the comments
                // currently held by the adapter.
                override fun onSaveImg() {
                    userEntity?.let {
                        mCommentAdapter?.let { mEntity ->
                            DynamicDetailHbActivity.start(
                                this@DynamicDetailActivity,
                                it,
                                mEntity.data
                            )
                        }

                    }

                }

            })?.show(getRootView())
    }

    override fun onResume() {
        super.onResume()
        // Posts false while this screen is in front; onPause posts true again.
        EventBus.getDefault().post(SquarePreviewEvent(false))
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().post(SquarePreviewEvent(true))
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * 获取动态详情
     */
    private fun getDynamicDetailData() {
        // Loads the post detail for mId; a successful response with data is applied through
        // setDetailData.
        requestHttpData(
            "getDynamicDetailData",
            getProvider(DynamicServiceProvider::class.java).getDynamicDetailData(mId),
            object : BaseResultObserver<DynamicDetailEntity>() {
                // showContentView runs on every completion, success or failure, so the loading
                // view is always cleared; a failed request simply leaves the header unfilled.
                override fun onRequestComplete(mEntity: DynamicDetailEntity?) {
                    if (mEntity?.isReqSuccess() == true) {
                        mEntity.data?.let {
                            setDetailData(it)
                        }
                    }
                    showContentView()
                }
            })
    }

    /**
     * Stores the entity and its author id, then fills the avatar, collect and like state, name,
     * info line, content, images, time and counts.
     */
    private fun setDetailData(mEntity: DynamicDetailEntity) {
        userEntity = mEntity
        // Kept separately so that reporting can target the author.
        mUserId = mEntity.user_id ?: ""

        //设置头像
        findViewById<AvatarImageView>(R.id.mIvAvatar).setAvatarPath(mEntity.avatar)
        findViewById<AvatarImageView>(R.id.mIvAvatar).setUserId(mEntity.user_id)
        findViewById<AvatarImageView>(R.id.mIvAvatar).setUserInformationStatus(mEntity.new_user)

        //身份信息状态 1认证通过,2正在审核,0或空未认证
        findViewById<AvatarImageView>(R.id.mIvAvatar).setMarkerImage(R.mipmap.icon_avatar_verify)
        if (TextUtils.equals(mEntity.identity_status, "1")) {
            //认证通过
            findViewById<AvatarImageView>(R.id.mIvAvatar).setMarkerImageVisibility(View.GONE)
        } else {
            findViewById<AvatarImageView>(R.id.mIvAvatar).setMarkerImageVisibility(View.GONE)
        }

        //收藏状态
        val mIsCollect = TextUtils.equals(mEntity.is_collect, "1")
        // The collect icon and hasCollect are set together, so later toggles start from the
        // server's state.
        if (mIsCollect) {
            hasCollect = true
            mHeaderView.findViewById<ImageView>(R.id.mIvCollect)
                .setImageResource(R.drawable.icon_dynamic_like_true)
        } else {
            hasCollect = false
            mHeaderView.findViewById<ImageView>(R.id.mIvCollect)
                .setImageResource(R.drawable.icon_dynamic_like_false)
        }

        //点赞状态
        val mIsLike = TextUtils.equals(mEntity.is_like, "1")
        // The like icon, the count colour and hasLike follow the server's is_like value "1".
        if (mIsLike) {
            hasLike = true
            mHeaderView.findViewById<ImageView>(R.id.mIvZan)
                .setImageResource(R.mipmap.icon_dynamic_zan_true)
            mHeaderView.findViewById<TextView>(R.id.mTvZanCount)
                .setTextColor(Color.parseColor("#0EB7CB"))
        } else {
            hasLike = false
            mHeaderView.findViewById<ImageView>(R.id.mIvZan)
                .setImageResource(R.mipmap.icon_dynamic_zan_false)
            mHeaderView.findViewById<TextView>(R.id.mTvZanCount)
                .setTextColor(ContextCompat.getColor(this, R.color.color_191b20_60))
        }

        //设置别名
        findViewById<TextView>(R.id.mTvNickname).text = mEntity.nickname

        //设置年龄、地区、职业
        val mAgeAndAddressBuffer = StringBuffer()
        // Age, address and profession are joined with " · " only between the parts that are
        // present. For example, age 28, an empty address and profession P give "28岁 · P"; age 0
        // with both strings empty gives an empty line.
        if (mEntity.age > 0) {
            mAgeAndAddressBuffer.append("${mEntity.age}岁")
        }
        //地址
        if (!TextUtils.isEmpty(mEntity.address_text)) {
            if (mAgeAndAddressBuffer.isNotEmpty()) {
                mAgeAndAddressBuffer.append(" · ")
            }
            mAgeAndAddressBuffer.append(
                mEntity.address_text
            )
        }

        //设置职业
        if (!TextUtils.isEmpty(mEntity.profession_name)) {
            if (mAgeAndAddressBuffer.isNotEmpty()) {
                mAgeAndAddressBuffer.append(" · ")
            }
            mAgeAndAddressBuffer.append(mEntity.profession_name)
        }
        // The finished line is written even when it is empty, which clears any earlier text.
        findViewById<TextView>(R.id.mTvAgeAddress).text = mAgeAndAddressBuffer.toString()

        //设置内容
        setContentData(mEntity)

        //图片
        setBannerData(mEntity.images)

        //时间
        findViewById<TextView>(R.id.mTvTime).text = mEntity.publish_time ?: ""

        // Counts default to "0". changeDynamicZan later parses the like count text as an Int, so
        // it has to hold digits.
        mHeaderView.findViewById<TextView>(R.id.mTvLookCount).text = mEntity.browse_num ?: "0"
        mHeaderView.findViewById<TextView>(R.id.mTvCommentCount).text = mEntity.comment_num ?: "0"
        mHeaderView.findViewById<TextView>(R.id.mTvZanCount).text = mEntity.like_num ?: "0"
        // The comment total is wrapped in full-width parentheses next to the list title.
        mHeaderView.findViewById<TextView>(R.id.mTvCommentListCount).text =
            "（${mEntity.comment_num ?: "0"}）"

        if (TextUtils.equals(
                mEntity.user_id,
                CacheDataUtils.userInfoData?.id
            )
        ) {
            mHeaderView.findViewById<ImageView>(R.id.mIvDelete).visibility = View.GONE
            mHeaderView.findViewById<ImageView>(R.id.mIvCollect).visibility = View.GONE
        } else {
            mHeaderView.findViewById<ImageView>(R.id.mIvDelete).visibility = View.GONE
            mHeaderView.findViewById<ImageView>(R.id.mIvCollect).visibility = View.GONE
        }

        // A tap on the tag opens the first topic, if there is one; any exception thrown while
        // starting it is swallowed.
        mHeaderView.findViewById<TextView>(R.id.mTvTag).setOnClickListener {
            if (userEntity?.topics?.isNotEmpty() == true && (userEntity?.topics?.size ?: 0) > 0) {
                try {
                    TopicListActivity.start(this, userEntity?.topics!![0])
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * Column count depends on the number of images: 1 image gives 1 column, 2 or 4 give 2 columns
     * (a 2×2 grid for four), and any other count gives 3. For example, 5 images lay out as rows of
     * 3 and 2.
     */
    private fun setBannerData(mList: List<String>?) {
        val mIsEmpty = mList.isNullOrEmpty()
        if (mIsEmpty) {
            mHeaderView.findViewById<RecyclerView>(R.id.mRvImg).visibility = View.GONE
        } else {
            val layoutManager = when (mList?.size) {
                1 -> {
                    GridLayoutManager(this, 1)
                }

                2, 4 -> {
                    GridLayoutManager(this, 2)
                }

                else -> {
                    GridLayoutManager(this, 3)
                }
            }
            mHeaderView.findViewById<RecyclerView>(R.id.mRvImg).layoutManager = layoutManager

            // A single image gets a 15 dp left inset; every other count clears the padding, since
            // the view can be refilled on refresh.
            if (mList?.size == 1) {
                mHeaderView.findViewById<RecyclerView>(R.id.mRvImg)
                    .setPadding(AutoSizeUtils.dp2px(this, 15f), 0, 0, 0)
            } else {
                mHeaderView.findViewById<RecyclerView>(R.id.mRvImg).setPadding(0, 0, 0, 0)
            }

            // Builds a parallel LocalMedia list whose indexes match the adapter positions, so a
            // tapped position opens the same image in the preview.
            val mImage = ArrayList<LocalMedia>()
            mList!!.forEach {
                val media = LocalMedia()
                media.path = it
                mImage.add(media)
            }
            // The incoming list is cast and handed over as is, not copied.
            val adapter = DynamicListImageAdapter(mList as MutableList)
            adapter.setMaxCount(mList.size)
            adapter.setIsShowCount(false)
            // Opens the external preview at the tapped index, with downloading turned off.
            adapter.setOnItemClickListener { adapter, view, position ->
                PictureSelector.create(this)
                    .themeStyle(R.style.picture_default_style)
                    .isNotPreviewDownload(true)
                    .imageEngine(GlideEngine.createGlideEngine())
                    .openExternalPreview(position, mImage)
            }

            //设置间距
            val decoration = GridDividerItemDecoration(
                this,
                AutoSizeUtils.dp2px(this, 15f),
                0, true, false, 0
            )
            // Rows are spaced 2.5 dp apart at the bottom and 15 dp apart horizontally, with both
            // values converted to pixels.
            decoration.setmBottomHeight(AutoSizeUtils.dp2px(this, 2.5f))
            // With more than one image, a decoration is added only when none exists yet, so
            // repeated refreshes do not stack the spacing.
            if (mList.size > 1) {
                mHeaderView.findViewById<RecyclerView>(R.id.mRvImg).apply {
                    if (itemDecorationCount > 0) {
                        getItemDecorationAt(0)
                    } else {
                        addItemDecoration(decoration)
                    }
                }
            } else {
                mHeaderView.findViewById<RecyclerView>(R.id.mRvImg).apply {
                    if (itemDecorationCount > 0) {
                        removeItemDecoration(decoration)
                    }
                }
            }

            // A new adapter is set on every call, replacing the images from any earlier load.
            mHeaderView.findViewById<RecyclerView>(R.id.mRvImg).adapter = adapter

        }
    }

    /**
     * Topic tags show only when the list is non-null and non-empty. Category "1" shows plain text;
     * category "2" shows key/value rows from getListContent. Any other category leaves both
     * content views as they were.
     */
    private fun setContentData(mEntity: DynamicDetailEntity) {
        if (mEntity.topics != null) {
            if (mEntity.topics!!.isNotEmpty()) {
                mHeaderView.findViewById<RecyclerView>(R.id.rvTag).visibility =
                    View.VISIBLE
                val flowTagAdapter = FlowDynamicTagAdapter(this, mEntity.topics!!)

                val flexboxLayoutManager = FlexboxLayoutManager(this)
                flexboxLayoutManager.flexWrap = FlexWrap.WRAP
                mHeaderView.findViewById<RecyclerView>(R.id.rvTag).layoutManager =
                    flexboxLayoutManager
                mHeaderView.findViewById<RecyclerView>(R.id.rvTag).adapter = flowTagAdapter
            } else {
                mHeaderView.findViewById<RecyclerView>(R.id.rvTag).visibility =
                    View.GONE
            }
        } else {
            mHeaderView.findViewById<RecyclerView>(R.id.rvTag).visibility =
                View.GONE
        }

        if (TextUtils.equals(mEntity.category, "1")) {
            //普通类型动态
            mHeaderView.findViewById<RecyclerView>(R.id.mRvContent).visibility =
                View.GONE
            mHeaderView.findViewById<TextView>(R.id.mTvContent).visibility =
                View.VISIBLE

            mHeaderView.findViewById<TextView>(R.id.mTvContent).text = mEntity.content
        } else if (TextUtils.equals(mEntity.category, "2")) {
            //相亲类型动态
            mHeaderView.findViewById<RecyclerView>(R.id.mRvContent).visibility =
                View.VISIBLE
            mHeaderView.findViewById<TextView>(R.id.mTvContent).visibility =
                View.GONE
            // This must run before setBannerData, because getListContent may replace
            // mEntity.images with the image values taken from the content; setDetailData keeps
            // that order.
            val list = getListContent(mEntity)
            val dynamicMarriageListAdapter = DynamicMarriageListAdapter()
            // The list is cast to MutableList and used as the adapter's data directly; setMaxCount
            // is set to the full size.
            dynamicMarriageListAdapter.setNewInstance(list as MutableList)
            dynamicMarriageListAdapter.setMaxCount(list.size)
            mHeaderView.findViewById<RecyclerView>(R.id.mRvContent).adapter =
                dynamicMarriageListAdapter
        }
    }

    /**
     * Unescapes JSON escapes in content, trims the first and last characters when the string
     * starts with a quote, then parses an array of objects with key, type and value. For example,
     * "[{"key":"a","type":"t","value":"b"}]" wrapped in quotes gives one entry a→b. Any exception,
     * including one from empty content at substring(0, 1), returns whatever entries were collected
     * before it.
     */
    private fun getListContent(item: DynamicDetailEntity): List<DynamicMarriageEntity> {
        val list = ArrayList<DynamicMarriageEntity>()
        try {
            var contentStr = StringEscapeUtils.unescapeJson(item.content)
            var randIndex = contentStr.substring(0, 1)
            if (randIndex.contains("\"")) {
                contentStr = contentStr.substring(1, contentStr.length - 1)
            }
            val mList = JSONArray.parseArray(contentStr)
            if (null != mList) {
                for (i in 0 until mList.size) {
                    val jsonObject = mList.getJSONObject(i)
                    val mBean = DynamicMarriageEntity()
                    mBean.key = jsonObject.getString("key")
                    mBean.type = jsonObject.getString("type")
                    // Entries of type "image" are not shown as rows; their value array becomes the
                    // post's images instead.
                    if (TextUtils.equals(mBean.type, "image")) {
                        val mImages = jsonObject.getJSONArray("value")
                        if (null != mImages) {
                            // A fresh list is created for each image entry, so when several are
                            // present, the last one is the one that remains.
                            item.images = ArrayList()
                            for (myInt in 0 until mImages.size) {
                                item.images?.add(mImages.getString(myInt))
                            }
                        }
                    } else {
                        // Every other type keeps its value as a string and becomes a row.
                        mBean.value = jsonObject.getString("value")
                        list.add(mBean)
                    }
                }
            }
        } catch (e: Exception) {

        }
        return list
    }

    /**
     * 获取动态评论
     */
    private fun getDynamicCommentData() {
        // Requests one page of comments for mId using the current user's id and mCommentPage; the
        // check below treats 20 as a full page.
        requestHttpData(
            "getDynamicCommentData",
            getProvider(DynamicServiceProvider::class.java).getDynamicCommentData(
                CacheDataUtils.userInfoData?.id ?: "",
                mId,
                "", mCommentPage
            ),
            object : BaseResultObserver<DynamicCommentEntity>() {
                override fun onRequestComplete(mEntity: DynamicCommentEntity?) {
                    if (mEntity?.isReqSuccess() == true) {
                        // Page one replaces the list, which covers the first load, refresh and
                        // reload after posting; later pages append.
                        if (mCommentPage == 1) {
                            mCommentAdapter?.setNewInstance(mEntity.data)
                        } else {
                            mCommentAdapter?.addData(mEntity.data ?: arrayListOf())
                        }

                        // A short page ends paging. For example, page 3 returning 7 items calls
                        // loadMoreEnd(true), while 20 items calls loadMoreComplete, so the next
                        // scroll asks for page 4.
                        if ((mEntity.data?.size ?: 0) < 20) {
                            mCommentAdapter?.loadMoreModule?.loadMoreEnd(true)
                        } else {
                            mCommentAdapter?.loadMoreModule?.loadMoreComplete()
                        }

                    } else {
                        // A failure undoes the increment made by the load-more listener; page one
                        // is never decremented.
                        if (mCommentPage > 1) {
                            mCommentPage--
                        }
                        mCommentAdapter?.loadMoreModule?.loadMoreFail()
                    }

                    //是否列表为空
                    if (mCommentAdapter?.getCount()!! > 0) {
                        emptyView.visibility = View.GONE
                    } else {
                        emptyView.visibility = View.VISIBLE
                    }
                    // Ends the pull-refresh indicator in every case, including the first load,
                    // where no refresh is active.
                    findViewById<XRefreshView>(R.id.xRefreshView)?.stopRefresh()
                }
            })
    }

    /**
     * 操作动态 收藏
     */
    private fun changeDynamicCollect() {
        // The request carries only the post id, and the server toggles the state. The local flag,
        // icon and toast change only on success, and the event carries the new state.
        showLoadDialog()
        requestHttpData(
            "changeDynamicCollect",
            getProvider(DynamicServiceProvider::class.java).changeDynamicCollect(mId),
            object : BaseResultObserver<BaseEntity>() {
                override fun onRequestComplete(mEntity: BaseEntity?) {
                    dismissLoadDialog()
                    if (mEntity?.isReqSuccess() == true) {
                        if (hasCollect) {
                            hasCollect = false
                            mHeaderView.findViewById<ImageView>(R.id.mIvCollect)
                                .setImageResource(R.drawable.icon_dynamic_like_false)
                            showToast("取消收藏")
                        } else {
                            hasCollect = true
                            mHeaderView.findViewById<ImageView>(R.id.mIvCollect)
                                .setImageResource(R.drawable.icon_dynamic_like_true)
                            showToast("收藏成功")
                        }

                        if (mPosition >= 0) {
                            EventBus.getDefault().post(
                                DynamicCollectChangeEvent(
                                    mType, mPosition, hasCollect
                                )
                            )
                        }
                    }
                }
            })
    }

    /**
     * 操作动态 点赞
     */
    private fun changeDynamicZan() {
        // Like toggle: on success the local flag and the displayed count change in step, and an
        // event with the new state is posted when a list position is known.
        showLoadDialog()
        requestHttpData(
            "changeDynamicZan",
            getProvider(DynamicServiceProvider::class.java).changeDynamicZan(mId),
            object : BaseResultObserver<BaseEntity>() {
                override fun onRequestComplete(mEntity: BaseEntity?) {
                    dismissLoadDialog()
                    if (mEntity?.isReqSuccess() == true) {
                        // The new count is worked out from the text on screen rather than from the
                        // server. For example, "5" becomes 6 on a like or 4 on an unlike, and "0"
                        // on an unlike stays at 0 because of the floor.
                        var mCount =
                            mHeaderView.findViewById<TextView>(R.id.mTvZanCount).text?.toString()?.toInt() ?: 0

                        if (hasLike) {
                            hasLike = false
                            mCount--
                            if (mCount < 0) {
                                mCount = 0
                            }
                            mHeaderView.findViewById<TextView>(R.id.mTvZanCount)
                                .setTextColor(
                                    ContextCompat.getColor(
                                        this@DynamicDetailActivity,
                                        R.color.colorTextWhite_40
                                    )
                                )
                        } else {
                            hasLike = true
                            mCount++
                            mHeaderView.findViewById<ImageView>(R.id.mIvZan)
                                .setImageResource(R.mipmap.icon_dynamic_zan_true)
                        }
                        // Called after hasLike has been flipped, because setZanInfo branches on
                        // the new value.
                        setZanInfo(
                            mHeaderView.findViewById<ImageView>(R.id.mIvZan),
                            mHeaderView.findViewById<ImageView>(R.id.mIvZan2)
                        )
                        mHeaderView.findViewById<TextView>(R.id.mTvZanCount).text =
                            mCount.toString()

                        //更新动态列表
                        if (mPosition >= 0) {
                            EventBus.getDefault().post(
                                DynamicLikeChangeEvent(
                                    mType, mPosition, hasLike
                                )
                            )
                        }
                    }
                }
            })
    }

    /**
     * When liked, this hides the static icon and plays an animated PNG from the app's assets in
     * mIvZan2. After 1000 ms it shows the static liked icon again and hides the animation. When
     * unliked, it shows the static unliked icon and loads the unliked still into mIvZan2.
     */
    private fun setZanInfo(mIvZan: ImageView, mIvZan2: ImageView) {
        var mDrawable = R.mipmap.icon_dynamic_zan_false
        if (hasLike) {
            mIvZan.visibility = View.INVISIBLE
            mIvZan2.visibility = View.VISIBLE

            val dEngineMission = AssetStreamLoader(this, "icon_zan_show.png")
            val mAPNGDrawable = APNGDrawable(dEngineMission)
            mIvZan2.setImageDrawable(mAPNGDrawable)
            // During the animation the hidden static view is loaded with the unliked icon; the
            // delayed task switches it to the liked icon.
            GlideApp.with(this).load(mDrawable).placeholder(R.mipmap.icon_dynamic_zan_false)
                .into(mIvZan)

            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                // Skips the swap once the activity is destroyed, since Glide rejects loads started
                // for a destroyed activity.
                if (isDestroyed) return@postDelayed
                mDrawable = R.mipmap.icon_dynamic_zan_true
                GlideApp.with(this).load(mDrawable).placeholder(R.mipmap.icon_dynamic_zan_true)
                    .into(mIvZan)
                mIvZan.visibility = View.VISIBLE
                mIvZan2.visibility = View.INVISIBLE
            }, 1000)
        } else {
            mIvZan.visibility = View.VISIBLE
            mIvZan2.visibility = View.INVISIBLE

            GlideApp.with(this).load(mDrawable).placeholder(R.mipmap.icon_dynamic_zan_false)
                .into(mIvZan)

            mDrawable = R.mipmap.icon_zan_show_false
            GlideApp.with(this).load(mDrawable).placeholder(R.mipmap.icon_zan_show_false)
                .into(mIvZan2)
        }
    }

    /**
     * 提交动态评论
     */
    private fun submitDynamicComment(
        mEditContent: String,
        dynamic_id: String,
        parent_id: String,
        reply_id: String
    ) {
        // On success this toasts the server's message, clears the input and reloads comments from
        // page one so the new comment shows up. On failure it only dismisses the loading dialog.
        showLoadDialog()
        requestHttpData(
            "submitDynamicComment",
            getProvider(DynamicServiceProvider::class.java).submitDynamicComment(
                dynamic_id,
                parent_id, reply_id, mEditContent
            ),
            object : BaseResultObserver<BaseEntity>() {
                override fun onRequestComplete(mEntity: BaseEntity?) {
                    dismissLoadDialog()
                    if (mEntity?.isReqSuccess() == true) {
                        showToast(mEntity.msg)
                        findViewById<TextView>(R.id.mEtComment).text = ""
                        mCommentPage = 1
                        getDynamicCommentData()
                    }
                }
            })
    }

    /**
     * 删除动态
     */
    fun deleteDynamic() {
        // On success this posts a delete event when a list position is known and then closes the
        // screen; on failure the screen stays open.
        showLoadDialog()
        requestHttpData(
            "deleteDynamic",
            getProvider(DynamicServiceProvider::class.java).deleteDynamic(mId),
            object : BaseResultObserver<BaseEntity>() {
                override fun onRequestComplete(mEntity: BaseEntity?) {
                    dismissLoadDialog()
                    if (mEntity?.isReqSuccess() == true) {
                        showToast(mEntity.msg)
                        if (mPosition >= 0) {
                            EventBus.getDefault().post(
                                DynamicDeleteChangeEvent(mType, mPosition)
                            )
                        }
                        finish()
                    }
                }
            })
    }


    private fun getEwm() {
        UrlConstants.getShareUrl()
        CacheDataUtils.userInfoData?.id
        UrlConstants.getBaseUrl()
    }

    /**
     * 动态评论点赞
     */
    private fun changeDynamicCommentZan(dynamic_comment_id: String, position: Int, replyPosition: Int) {
        // Unlike the header actions, this shows no loading dialog. The row changes only after the
        // server succeeds, with replyPosition -1 meaning the top-level comment.
        requestHttpData(
            "changeDynamicCommentZan",
            getProvider(DynamicServiceProvider::class.java).changeDynamicCommentZan(dynamic_comment_id),
            object : BaseResultObserver<BaseEntity>() {
                override fun onRequestComplete(mEntity: BaseEntity?) {
                    if (mEntity?.isReqSuccess() == true) {
                        mCommentAdapter?.changeZan(position, replyPosition)
                    }
                }
            })
    }


    /**
     * Banner page holder: initView stores the context and a PhotoView with zoom off and
     * centre-crop scaling, and updateUI loads the given URL into it, so initView must run before
     * updateUI.
     */
    private class LocalImageHolderView(itemView: View) : Holder<String>(itemView) {
        private var context: Context? = null
        private var mImageView: PhotoView? = null

        override fun updateUI(data: String) {
            ImageLoader.with(context).setNetworkUrl(data).into(mImageView)
        }

        override fun initView(itemView: View) {
            context = itemView.context
            mImageView = itemView.findViewById<PhotoView>(R.id.ivImg)
            mImageView?.scaleType = ImageView.ScaleType.CENTER_CROP
            mImageView?.setZoomable(false)
        }
    }

    /**
     * Returns true only when identity_status is "1". Status "2" toasts the caller's tip; anything
     * else, including a null user, toasts a generic prompt to complete real-name verification.
     */
    private fun checkIdAuth(mUserInfo: UserInfoEntity?, mTips: String): Boolean {
        var mIsAuth = false
        if (mUserInfo?.identity_status == "1") {
            mIsAuth = true
        } else if (mUserInfo?.identity_status == "2") {
            ToastUtils.show(mTips)
        } else {
            ToastUtils.show("请先完成实名认证")
        }
        return mIsAuth
    }

    /**
     * 验证认证类型
     */
    private fun getDynamicAuthenticateType() {
        // Stores the commenting rule on success. On failure the earlier value is kept, or it stays
        // uninitialized, which makes checkComment ask again the next time.
        requestHttpData(
            "getDynamicAuthenticateType",
            getProvider(UserServiceProvider::class.java).getDynamicAuthenticateType(),
            object : BaseResultObserver<DynamicAuthenticateTypeEntity>() {
                override fun onRequestComplete(mEntity: DynamicAuthenticateTypeEntity?) {
                    if (mEntity?.isReqSuccess() == true) {
                        authenticateType = mEntity.data!!
                    }
                }

            })
    }

}
