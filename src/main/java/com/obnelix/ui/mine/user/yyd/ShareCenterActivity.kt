/*
 * Builds a share screen that loads share settings, invited users and reward rules, then lets the
 * user share links to WeChat. initData calls getShareLit, whose success path hands the response to
 * setInfo. setInfo stores the share block in shareConfig, fills the reward texts and the user
 * list, and drives setData with the invited count. setData and the seek bar both end in
 * setProgrees, which positions a marker over three chained progress bars. The save button and a
 * row's mTvTx both go through toShare, which needs shareConfig to be loaded first and logs each
 * shared URL to the server.
 */
package com.obnelix.ui.mine.user.yyd

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import com.obnelix.Apps
import com.obnelix.R
import com.obnelix.adapter.ShareCenterUserAdapter
import com.obnelix.listener.OnMultiClickListener
import com.obnelix.provider.UserServiceProvider
import com.obnelix.utils.AppIsInstalledUtils
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.base.entity.BaseEntity
import com.obtalio.tbcommon.net.BaseResultObserver
import com.obtalio.tbcommon.utils.ToastUtils
import com.obtalio.tbcommon.utils.ToolsUtil
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import kotlinx.android.synthetic.main.activity_share_center.*
import me.jessyan.autosize.utils.AutoSizeUtils
import qiu.niorgai.StatusBarCompat

class ShareCenterActivity : BaseActionBarActivity() {

    companion object {
        /**
         * Starts the screen from the given activity; a null activity makes the call do nothing.
         */
        fun start(context: Activity?) {
            context?.run {
                startActivity(
                    Intent(
                        this,
                        ShareCenterActivity::class.java
                    )
                )
            }
        }
    }

    override fun setContentLayoutId() = R.layout.activity_share_center
    /**
     * Created in initView and filled by setInfo; it is null before initView, which is why every
     * use goes through the safe-call operator.
     */
    private var adapter: ShareCenterUserAdapter? = null
    private var alphaMaxOffset = 0
    /**
     * Share block from the last successful list response; it stays null until then, and toShare
     * refuses to share while it is null.
     */
    private var shareConfig: ShareListEntity.share? = null
    /**
     * Lets content draw under a translucent status bar and sizes mStatusBarView to the stored
     * status bar height, so the views below it start under the status bar area instead of behind
     * it.
     */
    private fun initStatusBarView() {
        StatusBarCompat.translucentStatusBar(this, true)
        val toolbarLayoutParams = mStatusBarView.layoutParams
        toolbarLayoutParams.height = Apps.instance.mStatusBarViewHeight
        mStatusBarView.layoutParams = toolbarLayoutParams
        // mutate() gives this background its own drawable state, so setting alpha to 0 does not
        // also clear other views that share the same drawable resource.
        mToolbar.background.mutate().alpha = 0
        alphaMaxOffset = AutoSizeUtils.dp2px(applicationContext, 150f)
    }

    override fun initView(savedInstanceState: Bundle?) {
        initStatusBarView()
        mLayoutBack?.setOnClickListener { onBackPressed() }
        // Each progress change, whether from the user or from code, goes through setData, the same
        // path setInfo uses for the loaded count.
        mSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                setData(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })
        adapter = ShareCenterUserAdapter()
        adapter?.addChildClickViewIds(R.id.mTvTx)
        // Only the mTvTx child is registered for clicks, and it shares the remind link only when
        // the row's info_review equals "0"; a null item fails the check because TextUtils.equals
        // compares against null.
        adapter?.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.mTvTx) {
                val item = adapter?.getItem(position)
                if (TextUtils.equals(item?.info_review, "0"))
                    toShare("2")
            }
        }
        mRecyclerView.adapter = adapter

        // Shares the main link from shareConfig with type "1".
        mTvSave.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View) {
                toShare("1")
            }
        })

        // Fills the tips with zero placeholders until setInfo formats the same string with the
        // reward values of the reached tier.
        mTvShareTips.text = String.format(
            getString(R.string.share_tips),
            "0", "0"
        )
    }

    /**
     * Type "1" selects the main link and any other value the remind link, as decided in
     * getShareInfo. The checks run in order: a missing config shows a toast and stops, then a
     * missing WeChat client shows another toast and stops, and only then is the share started.
     */
    private fun toShare(type: String) {
        if (shareConfig == null) {
            showToast("分享信息错误!")
            return
        }
        if (!AppIsInstalledUtils.isInstalled(this, SHARE_MEDIA.WEIXIN)) {
            ToastUtils.makeText("请先安装微信客户端")
            return
        }
        val shareInfo = getShareInfo(type)
        ShareAction(this)
            .withMedia(shareInfo)
            .setPlatform(SHARE_MEDIA.WEIXIN)
            .share()
        // The log request is sent right after share() is called, not from a share result callback,
        // so it is sent whether or not the user finishes sharing inside WeChat.
        addShareLog(shareInfo.toUrl())
    }

    /**
     * Builds the web card for WeChat from either the main fields or the remind_ fields of
     * shareConfig. Both branches append the same query suffix to the configured URL. Both use the
     * launcher icon as the thumbnail when the image is null or empty; for example an empty
     * remind_image gives R.mipmap.ic_launcher as the thumb of the remind card.
     */
    private fun getShareInfo(type: String): UMWeb {
        return if (type == "1") {
            val shareUrl = "${shareConfig?.url}&type=3&channel=1"
            val umWeb = UMWeb(shareUrl)
            umWeb.setTitle(shareConfig?.title)
            umWeb.setThumb(
                if (TextUtils.isEmpty(shareConfig?.image))
                    UMImage(
                        this,
                        R.mipmap.ic_launcher
                    )
                else UMImage(
                    this, shareConfig?.image
                )
            )
            umWeb.setDescription(shareConfig?.desc)
            umWeb
        } else {
            val shareUrl = "${shareConfig?.remind_url}&type=3&channel=1"
            val umWeb = UMWeb(shareUrl)
            umWeb.setTitle(shareConfig?.remind_title)
            umWeb.setThumb(
                if (TextUtils.isEmpty(shareConfig?.remind_image))
                    UMImage(
                        this,
                        R.mipmap.ic_launcher
                    )
                else UMImage(
                    this, shareConfig?.remind_image
                )
            )
            umWeb.setDescription(shareConfig?.remind_desc)
            umWeb
        }
    }

    /**
     * Shows the loading view first; the success callback in getShareLit switches back with
     * showContentView.
     */
    override fun initData() {
        showLoadView()
        getShareLit()
    }

    /**
     * Writes the count texts at once, then posts setProgrees so it runs after the new text has
     * been laid out and the measured width of mTvCount matches it.
     */
    private fun setData(progress: Int) {
        mTvInvateCount.text = "$progress"
        mTvCount.text = "${progress}人"
        mTvInvateCount.post {
            setProgrees(progress)
        }
    }

    /**
     * Positions mIvPoint and mTvCount over three progress bars by left margins. Steps 1 and 2 sit
     * at half and at all of offsetWidth, 3 and 4 add offsetWidth / 3 each, 5 jumps to twice
     * offsetWidth, and 6 to 9 add offsetWidth / 5 each. Any value outside 0 to 9 fills all bars
     * and pins both views to the right.
     */
    private fun setProgrees(progress: Int) {
        val measuredWidth = ToolsUtil.getSystemDisplay(this@ShareCenterActivity)[0]
        val layoutParams = mIvPoint.layoutParams as RelativeLayout.LayoutParams
        // The else branch adds ALIGN_PARENT_RIGHT and right gravity, so both are reset first;
        // without this, moving back below 10 would leave the marker pinned right instead of placed
        // by margin.
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)

        val textLayoutParams = mTvCount.layoutParams as LinearLayout.LayoutParams
        textLayoutParams.gravity = Gravity.NO_GRAVITY

        // Half widths, so subtracting them centres a view on a target x; they come from the last
        // layout, which the post in setData waits for.
        val pointWidth = mIvPoint.measuredWidth / 2
        val countWidth = mTvCount.measuredWidth / 2
        // Example: on a 1080px-wide screen where 42dp is 126px, offsetWidth is (1080 - 126) / 3 =
        // 318. With a 30px marker, pointWidth is 15, so progress 1 gives a marker margin of 318 /
        // 2 - 15 = 144.
        val offsetWidth = (measuredWidth - AutoSizeUtils.dp2px(this, 42f)) / 3
        when (progress) {
            // Zero hides the marker and the count, empties every bar and sets all three dots to
            // ic_share_point2.
            0 -> {
                bgaPb1.progress = 0
                bgaPb2.progress = 0
                bgaPb3.progress = 0
                mIvPoint.visibility = View.INVISIBLE
                mTvCount.visibility = View.INVISIBLE
                mIv1.setImageResource(R.drawable.ic_share_point2)
                mIv2.setImageResource(R.drawable.ic_share_point2)
                mIv3.setImageResource(R.drawable.ic_share_point2)
            }
            1 -> {
                bgaPb1.progress = progress
                bgaPb2.progress = 0
                bgaPb3.progress = 0
                mIv1.setImageResource(R.drawable.ic_share_point2)
                mIv2.setImageResource(R.drawable.ic_share_point2)
                mIv3.setImageResource(R.drawable.ic_share_point2)
                layoutParams.setMargins(offsetWidth / 2 - pointWidth, 0, 0, 0)
                mIvPoint.layoutParams = layoutParams
                mIvPoint.visibility = View.VISIBLE
                textLayoutParams.setMargins(offsetWidth / 2 - countWidth, 0, 0, 0)
                mTvCount.layoutParams = textLayoutParams
                mTvCount.visibility = View.VISIBLE
            }
            // The visibility of tv_2, tv_5 and tv_10 changes only in case 2, case 5 and the else
            // case; other values keep what the last of those set, so going from 2 to 3 keeps tv_2
            // hidden.
            2 -> {
                bgaPb1.progress = progress
                bgaPb2.progress = 0
                bgaPb3.progress = 0
                mIv1.setImageResource(R.drawable.ic_share_point2)
                mIv2.setImageResource(R.drawable.ic_share_point2)
                mIv3.setImageResource(R.drawable.ic_share_point2)
                layoutParams.setMargins(offsetWidth - (pointWidth * 2), 0, 0, 0)
                mIvPoint.layoutParams = layoutParams
                mIvPoint.visibility = View.VISIBLE
                textLayoutParams.setMargins(offsetWidth - countWidth - pointWidth, 0, 0, 0)
                mTvCount.layoutParams = textLayoutParams
                mTvCount.visibility = View.VISIBLE
                tv_2.visibility = View.INVISIBLE
                tv_5.visibility = View.VISIBLE
                tv_10.visibility = View.VISIBLE
            }
            // From here the first bar is forced full and the second gets progress minus
            // bgaPb1.max; for example a bgaPb1.max of 2 gives the second bar 1 at progress 3.
            3 -> {
                bgaPb1.progress = bgaPb1.max
                bgaPb2.progress = progress - bgaPb1.max
                bgaPb3.progress = 0
                mIv1.setImageResource(R.drawable.ic_share_point1)
                mIv2.setImageResource(R.drawable.ic_share_point2)
                mIv3.setImageResource(R.drawable.ic_share_point2)
                // Adds one third of offsetWidth to the step 2 position; with the 318 and 15
                // example that is 318 - 30 + 106 = 394, so the marker margin becomes 379.
                val margin = offsetWidth - (pointWidth * 2) + offsetWidth / 3
                layoutParams.setMargins(margin - pointWidth, 0, 0, 0)
                mIvPoint.layoutParams = layoutParams
                mIvPoint.visibility = View.VISIBLE
                textLayoutParams.setMargins(margin - countWidth, 0, 0, 0)
                mTvCount.layoutParams = textLayoutParams
                mTvCount.visibility = View.VISIBLE
            }
            4 -> {
                bgaPb1.progress = bgaPb1.max
                bgaPb2.progress = progress - bgaPb1.max
                bgaPb3.progress = 0
                mIv1.setImageResource(R.drawable.ic_share_point1)
                mIv2.setImageResource(R.drawable.ic_share_point2)
                mIv3.setImageResource(R.drawable.ic_share_point2)
                val margin = offsetWidth - (pointWidth * 2) + (offsetWidth / 3) * 2
                layoutParams.setMargins(margin - pointWidth, 0, 0, 0)
                mIvPoint.layoutParams = layoutParams
                mIvPoint.visibility = View.VISIBLE
                textLayoutParams.setMargins(margin - countWidth, 0, 0, 0)
                mTvCount.layoutParams = textLayoutParams
                mTvCount.visibility = View.VISIBLE
            }
            // Both first bars are full and the first two dots switch to ic_share_point1. The
            // marker margin subtracts four half widths from twice offsetWidth, e.g. 636 - 60 = 576
            // in the example.
            5 -> {
                bgaPb1.progress = bgaPb1.max
                bgaPb2.progress = bgaPb2.max
                bgaPb3.progress = 0
                mIv1.setImageResource(R.drawable.ic_share_point1)
                mIv2.setImageResource(R.drawable.ic_share_point1)
                mIv3.setImageResource(R.drawable.ic_share_point2)
                val margin = offsetWidth * 2
                layoutParams.setMargins(margin - 4 * pointWidth, 0, 0, 0)
                mIvPoint.layoutParams = layoutParams
                mIvPoint.visibility = View.VISIBLE
                textLayoutParams.setMargins(margin - 2 * countWidth, 0, 0, 0)
                mTvCount.layoutParams = textLayoutParams
                mTvCount.visibility = View.VISIBLE
                tv_2.visibility = View.VISIBLE
                tv_5.visibility = View.INVISIBLE
                tv_10.visibility = View.VISIBLE
            }
            // The third bar gets progress minus both maxima. margin starts from the step 5 marker
            // position and adds offsetWidth / 5 per step; in the example that is 576 + 63 = 639,
            // before pointWidth is subtracted.
            6 -> {
                bgaPb1.progress = bgaPb1.max
                bgaPb2.progress = bgaPb2.max
                bgaPb3.progress = progress - bgaPb1.max - bgaPb2.max
                mIv1.setImageResource(R.drawable.ic_share_point1)
                mIv2.setImageResource(R.drawable.ic_share_point1)
                mIv3.setImageResource(R.drawable.ic_share_point2)
                val margin = offsetWidth * 2 - 4 * pointWidth + offsetWidth / 5
                layoutParams.setMargins(margin - pointWidth, 0, 0, 0)
                mIvPoint.layoutParams = layoutParams
                mIvPoint.visibility = View.VISIBLE
                textLayoutParams.setMargins(margin - countWidth, 0, 0, 0)
                mTvCount.layoutParams = textLayoutParams
                mTvCount.visibility = View.VISIBLE
            }
            7 -> {
                bgaPb1.progress = bgaPb1.max
                bgaPb2.progress = bgaPb2.max
                bgaPb3.progress = progress - bgaPb1.max - bgaPb2.max
                mIv1.setImageResource(R.drawable.ic_share_point1)
                mIv2.setImageResource(R.drawable.ic_share_point1)
                mIv3.setImageResource(R.drawable.ic_share_point2)
                val margin = offsetWidth * 2 - 4 * pointWidth + (offsetWidth / 5) * 2
                layoutParams.setMargins(margin - pointWidth, 0, 0, 0)
                mIvPoint.layoutParams = layoutParams
                mIvPoint.visibility = View.VISIBLE
                textLayoutParams.setMargins(margin - countWidth, 0, 0, 0)
                mTvCount.layoutParams = textLayoutParams
                mTvCount.visibility = View.VISIBLE
            }
            8 -> {
                bgaPb1.progress = bgaPb1.max
                bgaPb2.progress = bgaPb2.max
                bgaPb3.progress = progress - bgaPb1.max - bgaPb2.max
                mIv1.setImageResource(R.drawable.ic_share_point1)
                mIv2.setImageResource(R.drawable.ic_share_point1)
                mIv3.setImageResource(R.drawable.ic_share_point2)
                val margin = offsetWidth * 2 - 4 * pointWidth + (offsetWidth / 5) * 3
                layoutParams.setMargins(margin - pointWidth, 0, 0, 0)
                mIvPoint.layoutParams = layoutParams
                mIvPoint.visibility = View.VISIBLE
                textLayoutParams.setMargins(margin - countWidth, 0, 0, 0)
                mTvCount.layoutParams = textLayoutParams
                mTvCount.visibility = View.VISIBLE
            }
            9 -> {
                bgaPb1.progress = bgaPb1.max
                bgaPb2.progress = bgaPb2.max
                bgaPb3.progress = progress - bgaPb1.max - bgaPb2.max
                mIv1.setImageResource(R.drawable.ic_share_point1)
                mIv2.setImageResource(R.drawable.ic_share_point1)
                mIv3.setImageResource(R.drawable.ic_share_point2)
                val margin = offsetWidth * 2 - 4 * pointWidth + (offsetWidth / 5) * 4
                layoutParams.setMargins(margin - pointWidth, 0, 0, 0)
                mIvPoint.layoutParams = layoutParams
                mIvPoint.visibility = View.VISIBLE
                textLayoutParams.setMargins(margin - countWidth, 0, 0, 0)
                mTvCount.layoutParams = textLayoutParams
                mTvCount.visibility = View.VISIBLE
            }
            else -> {
                // Reached for 10 and any value outside 0 to 9. It fills all three bars, switches
                // all dots to ic_share_point1 and aligns the marker and count to the right edge
                // instead of using margins.
                bgaPb1.progress = bgaPb1.max
                bgaPb2.progress = bgaPb2.max
                bgaPb3.progress = bgaPb3.max
                mIv1.setImageResource(R.drawable.ic_share_point1)
                mIv2.setImageResource(R.drawable.ic_share_point1)
                mIv3.setImageResource(R.drawable.ic_share_point1)
                // The rule added here and the right gravity below are both cleared at the start of
                // the next call.
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                mIvPoint.layoutParams = layoutParams
                mIvPoint.visibility = View.VISIBLE
                textLayoutParams.gravity = Gravity.RIGHT
                mTvCount.layoutParams = textLayoutParams
                mTvCount.visibility = View.VISIBLE
                tv_2.visibility = View.VISIBLE
                tv_5.visibility = View.VISIBLE
                tv_10.visibility = View.INVISIBLE
            }
        }
    }

    // Pads the list with empty entries so at least three rows are shown
    private fun addEmptyInfo(mList: List<ShareUserEntity>?): MutableList<ShareUserEntity> {
        val list = mutableListOf<ShareUserEntity>()
        mList?.let { list.addAll(it) }
        // Copies first, so the caller's list is not changed. For example, null gives three empty
        // entries, one user gives that user plus two, and five users give all five with no
        // padding.
        for (i in list.size until 3) {
            list.add(ShareUserEntity())
        }
        return list
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes activity results to the share library, which uses them to finish the share flow
        // that toShare started.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Reports the shared URL to the server; the result is ignored and errors go to the base
     * observer's handling.
     */
    private fun addShareLog(url: String) {
        requestHttpData(
            "addShareLog",
            getProvider(UserServiceProvider::class.java).addShareLog(url),
            object : BaseResultObserver<BaseEntity>() {
                override fun onRequestComplete(result: BaseEntity?) {

                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                }
            }
        )
    }


    /**
     * Loads the share settings, invited users and reward rules. Only a response whose
     * isReqSuccess() is true reaches setInfo; otherwise the content view is shown with the
     * placeholder texts from initView and an empty list.
     */
    private fun getShareLit() {
        requestHttpData(
            "addShareLog",
            getProvider(UserServiceProvider::class.java).getShareList(),
            object : BaseResultObserver<ShareListEntity>(false, false) {
                override fun onRequestComplete(result: ShareListEntity?) {
                    showContentView()
                    if (result?.isReqSuccess() == true) {
                        setInfo(result.data)
                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                }

                override fun onRequestError(e: Throwable?) {
                    super.onRequestError(e)
                }
            })
    }

    private fun setInfo(data: ShareListEntity?) {
        // The invited count is the number of returned users, or 0 when data or its user list is
        // null.
        val invateCount = data?.user?.size ?: 0
        shareConfig = data?.share
        mTvInvateCount.text = "$invateCount"
        // Caps setData at 10, the value that fills every bar. setData also overwrites the text
        // just set, so 12 users end up displayed as 10.
        if (invateCount >= 10) {
            setData(10)
        } else {
            setData(invateCount)
        }
        // Rewards start from the first rule's values even when its num is not reached. Each later
        // rule among the first three replaces them when invateCount is at least its num, so the
        // last qualifying rule wins; rules past index 2 are ignored. Example: rules with num 0, 2
        // and 5 and 3 invited give the values of rule 1.
        var regCount = 0
        var infoCount = 0
        data?.let {
            if (it.rules != null && it.rules.isNotEmpty()) {
                regCount = it.rules[0].reg_yyd
                infoCount = it.rules[0].info_yyd
                it.rules.forEachIndexed { index, rule ->
                    when (index) {
                        0 -> {
                            // Each tier label shows the sum of reg_yyd and info_yyd per person;
                            // for example 10 and 5 give "15豆/人".
                            mTvShareGet1.text = "${rule.reg_yyd + rule.info_yyd}豆/人"
                            if (invateCount >= rule.num) {
                                regCount = rule.reg_yyd
                                infoCount = rule.info_yyd
                            }
                        }
                        1 -> {
                            mTvShareGet2.text = "${rule.reg_yyd + rule.info_yyd}豆/人"
                            if (invateCount >= rule.num) {
                                regCount = rule.reg_yyd
                                infoCount = rule.info_yyd
                            }
                        }
                        2 -> {
                            mTvShareGet3.text = "${rule.reg_yyd + rule.info_yyd}豆/人"
                            if (invateCount >= rule.num) {
                                regCount = rule.reg_yyd
                                infoCount = rule.info_yyd
                            }
                        }
                    }
                }
            }
        }
        // The tips show the reached tier's two values separately, and the save button below shows
        // their sum.
        mTvShareTips.text = String.format(
            getString(R.string.share_tips),
            regCount.toString(), infoCount.toString()
        )
        mTvSave.text = "分享给好友或群（%s又又豆/人）".format(
            "${regCount + infoCount}"
        )
        // Pads the rows to at least three with addEmptyInfo, and setNewInstance replaces any
        // earlier list.
        adapter?.setNewInstance(addEmptyInfo(data?.user))
    }

}
