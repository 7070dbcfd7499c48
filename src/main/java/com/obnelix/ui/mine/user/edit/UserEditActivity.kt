/*
 * Profile-editing screen. It fills a form from the cached user record and lets the user change the
 * avatar, up to five album photos, the text fields, labels, salary, occupation and province. It
 * then sends all collected changes in one update request. Field edits collect in mUserParams and
 * album slots in mPicParams, while isPhotoUpdate marks album changes. updateInfo turns these into
 * the request body, and onBackPressed reads them to decide whether to offer saving. Child editors
 * are opened with request codes 1000 to 8000 and report back through onActivityResult, which sets
 * both the shown text and the pending parameter. Picked images upload at once, and
 * mSelectPicIndex, set by the click that started the pick, decides which slot receives the
 * returned URL.
 */
package com.obnelix.ui.mine.user.edit

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.ArrayMap
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.hjq.permissions.XXPermissions
import com.obnelix.R
import com.obnelix.dialog.CommonDialog
import com.obnelix.dialog.SelectAvatarPictureDialog
import com.obnelix.dialog.ToAuthDialog
import com.obnelix.dialog.ToIdentityAuthingDialog
import com.obnelix.event.UpdateUserInfoEvent
import com.obnelix.event.UserInfoChangeEvent
import com.obnelix.popup.SelectAvatarPicturePopup
import com.obnelix.popup.SelectFilterWheelPopup
import com.obnelix.popup.SelectOccupationPopup
import com.obnelix.provider.UserServiceProvider
import com.obnelix.ui.main.UploadFileEntity
import com.obnelix.ui.main.UserInfoEntity
import com.obnelix.ui.mine.UserInfoPerfectEntity
import com.obnelix.ui.mine.user.profile.ProfileLabelEntity
import com.obnelix.ui.mine.user.profile.UserIncomeEntity
import com.obnelix.utils.CacheDataUtils
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.tools.SdkVersionUtils
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.base.entity.BaseEntity
import com.obtalio.tbcommon.imageloader.loader.ImageLoader
import com.obtalio.tbcommon.imageloader.selector.GlideEngine
import com.obtalio.tbcommon.imageloader.transformation.CropRoundTransformation
import com.obtalio.tbcommon.net.BaseResultObserver
import com.obtalio.tbcommon.net.UrlConstants
import com.obtalio.tbcommon.utils.DownloadUtils
import com.obtalio.tbcommon.utils.FileUtils
import com.obtalio.tbcommon.utils.SPUtils
import com.obtalio.tbcommon.utils.ToolsUtil
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import kotlinx.android.synthetic.main.activity_user_edit.*
import me.jessyan.autosize.utils.AutoSizeUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * @desc ：用户编辑
 */
@Deprecated(message = "1.2界面修改废弃", replaceWith = ReplaceWith("PersonCenterActivity"))
class UserEditActivity : BaseActionBarActivity() {

    /**
     * Slot of the last picture click: 0 is the avatar and 1 to 5 are the album slots. It stays -1
     * until the first click. uploadPic reads it when the response arrives, so the slot is whatever
     * was clicked last by then.
     */
    private var mSelectPicIndex: Int = -1
    /**
     * Null means the list has not been fetched yet, so the next occupation click fetches it
     * instead of opening the popup.
     */
    private var mJobList: List<JobEntity>? = null
    /**
     * Null until getUserIncomeData succeeds; after that, salary clicks open the wheel popup
     * straight from this cached list.
     */
    private var mUserIncomeList: List<UserIncomeEntity>? = null
    /**
     * Pending changes keyed by request field name; becomes the body of updateUserData, is cleared
     * only after a successful save, and a non-empty map makes onBackPressed ask about saving.
     */
    val mUserParams: ArrayMap<String, Any?> = ArrayMap()
    /**
     * Preview list where index 0 is the avatar and index i is album slot i; a null or empty path
     * marks a slot with no picture, which preview skips.
     */
    private var img_result: MutableList<LocalMedia>? = null
    /**
     * Set whenever an album slot is filled or cleared and reset after a successful save;
     * onBackPressed treats it like a pending field change.
     */
    private var isPhotoUpdate: Boolean = false
    /**
     * Album state sent on save, keyed by slot 1 to 5; photos from the server keep their id and
     * fresh uploads carry id "0".
     */
    private val mPicParams = ArrayMap<Int, UpdateAlbumsEntity>()
    /**
     * Avatar URL taken from the entity passed to the last setUserData call.
     */
    private var user_avatar:String? = ""
    /**
     * Wires every click on the screen; text editors are started for a result, so their values come
     * back through onActivityResult rather than here.
     */
    override fun initView(savedInstanceState: Bundle?) {
        createActionBar().setTitleContent("编辑资料")
                .setLeftImage(R.drawable.icon_come_back) { onBackPressed() }
                .setRightTextContent("保存") { updateInfo() }
        rightTextView.setTextColor(Color.parseColor("#15AACA"))
        setPicLayoutSize()
        mLayoutNickname?.setOnClickListener {
            // Nickname editor uses request code 1000; its result comes back with type 1 and is the
            // only one in that branch stored in mUserParams.
            UserEditBasicsDataActivity.start(this, UserEditBasicsDataActivity.TYPE_NICKNAME, mTvNickname.text.toString().trim(), 1000)
        }
        mLayoutSalary?.setOnClickListener {
            // The first click fetches the income list and opens the popup from the response; later
            // clicks reuse the cached list.
            if (mUserIncomeList == null) {
                getUserIncomeData()
            } else {
                SelectFilterWheelPopup(this, "", "", mUserIncomeList, false) { income ->
                    mTvSalary?.text = income?.name ?: ""
                    // The label shows the income name while the request gets its id, or an empty
                    // string when nothing was chosen.
                    mUserParams["salary"] = income?.id ?: ""
                }.show()
            }
        }
        mLayoutOccupation?.setOnClickListener {
            if (mJobList == null) {
                getJobListData()
            } else {
                showJobPopup()
            }
        }
        // Every click goes through getCityListData, which downloads the city file only when no
        // cached copy exists.
        mLayoutCity?.setOnClickListener { getCityListData() }
        // TYPE_ABOUT_US, TYPE_EMOTIONAL and TYPE_HEART map to introduction, feeling and favorite.
        // The 3000 to 5000 result branch routes by the returned type, not by the request code.
        mTvAboutUs?.setOnClickListener {  UserEditDescDataActivity.start(this, UserEditDescDataActivity.TYPE_ABOUT_US, mTvAboutUs.text.toString().trim(), 3000) }
        mTvEmotional?.setOnClickListener {UserEditDescDataActivity.start(this, UserEditDescDataActivity.TYPE_EMOTIONAL, mTvEmotional.text.toString().trim(), 4000) }
        mTvHeart?.setOnClickListener {UserEditDescDataActivity.start(this, UserEditDescDataActivity.TYPE_HEART, mTvHeart.text.toString().trim(), 5000) }
        // The voice screen returns under 6000; that branch only fills mUserParams and changes
        // nothing on screen.
        mTvVoice?.setOnClickListener { VoiceIntroductionActivity.start(this, 6000) }
        mLayoutIdCardVerify?.setOnClickListener {
            // Status comes from the cached user record, not the entity shown. "1" does nothing,
            // "2" opens the in-progress dialog, "0" and "3" open the auth dialog, and any other
            // value, null included, does nothing.
            var identityStatus = CacheDataUtils.getUserInfoData()?.identity_status
            when (identityStatus) {
                "1" -> {
                }
                "2" -> {
                    ToIdentityAuthingDialog(this, "").show()
                }
                "0", "3" -> {
                    ToAuthDialog(this, "").show()
                }
            }
        }
        // Clearing a slot restores the placeholder and drops the slot from mPicParams, so it is
        // left out of photo_albums on save. It also nulls the preview path so getToPerviewImg
        // skips it. Slots 3 to 6 below repeat these steps with their own index.
        mIvPicDel2?.setOnClickListener {
            mIvPicBg2.visibility = View.VISIBLE
            mIvPic2.visibility = View.GONE
            mIvPicDel2.visibility = View.GONE
            mIvPic2.tag = null
            mPicParams.remove(1)
            img_result?.get(1)?.path = null
            isPhotoUpdate = true
        }
        mIvPicDel3?.setOnClickListener {
            mIvPicBg3.visibility = View.VISIBLE
            mIvPic3.visibility = View.GONE
            mIvPicDel3.visibility = View.GONE
            mIvPic3.tag = null
            mPicParams.remove(2)
            img_result?.get(2)?.path = null
             isPhotoUpdate = true
        }
        mIvPicDel4?.setOnClickListener {
            mIvPicBg4.visibility = View.VISIBLE
            mIvPic4.visibility = View.GONE
            mIvPicDel4.visibility = View.GONE
            mIvPic4.tag = null
            mPicParams.remove(3)
            img_result?.get(3)?.path = null
             isPhotoUpdate = true
        }
        mIvPicDel5?.setOnClickListener {
            mIvPicBg5.visibility = View.VISIBLE
            mIvPic5.visibility = View.GONE
            mIvPicDel5.visibility = View.GONE
            mIvPic5.tag = null
            mPicParams.remove(4)
            img_result?.get(4)?.path = null
             isPhotoUpdate = true
        }
        mIvPicDel6?.setOnClickListener {
            mIvPicBg6.visibility = View.VISIBLE
            mIvPic6.visibility = View.GONE
            mIvPicDel6.visibility = View.GONE
            mIvPic6.tag = null
            mPicParams.remove(5)
            img_result?.get(5)?.path = null
             isPhotoUpdate = true
        }
        // The avatar always takes the selectPicture(false) path, which opens
        // SelectAvatarPicturePopup, whether the change button, placeholder or image is tapped.
        mTvChangeHead?.setOnClickListener {
            mSelectPicIndex = 0
            selectPicture(false)
        }
        mIvPicBg1?.setOnClickListener {
            mSelectPicIndex = 0
            selectPicture(false)
        }
        mIvPic1?.setOnClickListener {
            mSelectPicIndex = 0
            selectPicture(false)
        }
        // An empty album placeholder opens the gallery picker directly via selectPicture(true).
        mIvPicBg2?.setOnClickListener {
            mSelectPicIndex = 1
            selectPicture(true)
        }
        // A filled album image opens preview through showImg, which falls back to picking when the
        // slot's preview path is empty.
        mIvPic2?.setOnClickListener {
            mSelectPicIndex = 1
            showImg(1, true)
        }
        mIvPicBg3?.setOnClickListener {
            mSelectPicIndex = 2
            selectPicture(true)
        }
        mIvPic3?.setOnClickListener {
            mSelectPicIndex = 2
            showImg(2, true)
        }
        mIvPicBg4?.setOnClickListener {
            mSelectPicIndex = 3
            selectPicture(true)
        }
        mIvPic4?.setOnClickListener {
            mSelectPicIndex = 3
            showImg(3, true)
        }
        mIvPicBg5?.setOnClickListener {
            mSelectPicIndex = 4
            selectPicture(true)
        }
        mIvPic5?.setOnClickListener {
            mSelectPicIndex = 4
            showImg(4, true)
        }
        mIvPicBg6?.setOnClickListener {
            mSelectPicIndex = 5
            selectPicture(true)
        }
        mIvPic6?.setOnClickListener {
            mSelectPicIndex = 5
            showImg(5, true)
        }
    }

    /**
     * Previews the tapped slot among all filled slots, or starts a pick when that slot has no
     * path; status is passed through to selectPicture unchanged.
     */
    private fun showImg(index: Int, status: Boolean) {
        val imgPath = img_result?.get(index)?.path
        if (TextUtils.isEmpty(imgPath)) {
            selectPicture(status)
        } else {
            val imgPrviewEntity = getToPerviewImg(index)
            PictureSelector.create(this)
                    .themeStyle(R.style.picture_default_style)
                    .isNotPreviewDownload(true)
                    .imageEngine(GlideEngine.createGlideEngine())
                    .openExternalPreview(imgPrviewEntity.index, imgPrviewEntity.image)
        }
    }

    /**
     * Builds the preview list from the non-empty paths and lowers the start position once for each
     * empty entry at or before it. For example, with entries [avatar, empty, p2, p3] and index 3,
     * the empty entry at 1 shifts the position to 2, which points to p3 in [avatar, p2, p3].
     */
    private fun getToPerviewImg(index: Int): ToPerviewEntity {
        var img: MutableList<LocalMedia> = ArrayList()
        var position: Int = index
        val intValue: Int = img_result!!.size
        for (i in 0 until intValue) {
            val path = img_result?.get(i)?.path
            if (!TextUtils.isEmpty(path)) {
                img_result?.get(i)?.let { img.add(it) }
            } else {
                if (position >= i) {
                    position -= 1
                }
            }
        }
        img_result?.let {
            it.forEach { localMedia: LocalMedia? ->

            }
        }
        return ToPerviewEntity(position, img)
    }

    private fun setPicLayoutSize() {
        // Tile width is a third of the screen width minus 80dp, and height is that times
        // PIC_SCALE. For a 1080px screen where 80dp is 240px, the width is 280 and the height is
        // 257. Slot 1 then spans two tiles plus a 12dp gap in width and two tiles plus 10dp in
        // height.
        val rightEdge: Int = (ToolsUtil.getSystemDisplay(applicationContext)[0] - AutoSizeUtils.dp2px(applicationContext, 80f)) / 3
        val heightEdge: Int = (rightEdge * PIC_SCALE).toInt()
        val mLayoutPic1Params = mLayoutPic1.layoutParams
        mLayoutPic1Params.width = rightEdge * 2 + AutoSizeUtils.dp2px(applicationContext, 12f)
        mLayoutPic1Params.height = heightEdge * 2 + AutoSizeUtils.dp2px(applicationContext, 10f)
        mLayoutPic1.layoutParams = mLayoutPic1Params
        val mLayoutPic2Params = mLayoutPic2.layoutParams
        mLayoutPic2Params.width = rightEdge
        mLayoutPic2Params.height = heightEdge

        val mLayoutPic3Params = mLayoutPic3.layoutParams
        mLayoutPic3Params.width = rightEdge
        mLayoutPic3Params.height = heightEdge

        val mLayoutPic4Params = mLayoutPic4.layoutParams
        mLayoutPic4Params.width = rightEdge
        mLayoutPic4Params.height = heightEdge

        val mLayoutPic5Params = mLayoutPic5.layoutParams
        mLayoutPic5Params.width = rightEdge
        mLayoutPic5Params.height = heightEdge

        val mLayoutPic6Params = mLayoutPic6.layoutParams
        mLayoutPic6Params.width = rightEdge
        mLayoutPic6Params.height = heightEdge
    }

    override fun initData() {
        // The load dialog shown here is dismissed by getIdentityVerifyData's callback on both
        // success and failure.
        showLoadDialog()
        getIdentityVerifyData()
        // The form is filled from the cached user record; the completion bar is loaded separately
        // by onResume.
        setUserData(CacheDataUtils.getUserInfoData())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserInfoDataChange(event: UserInfoChangeEvent) {
        getUserInfoPerfectData()
        setUserData(event.mEntity)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the screen, so the completion bar refreshes after each child
        // editor closes.
        getUserInfoPerfectData()
    }

    private fun getUserIncomeData() {
        requestHttpData<UserIncomeEntity>("getUserIncomeData", getProvider(UserServiceProvider::class.java).getUserIncomeData(), object : BaseResultObserver<UserIncomeEntity>() {
            override fun onRequestComplete(result: UserIncomeEntity?) {
                if (result != null && result.isReqSuccess()) {
                    // The response data is cast straight to a list of income entries and cached
                    // before the popup opens.
                    mUserIncomeList = result.data as MutableList<UserIncomeEntity>
                    SelectFilterWheelPopup(this@UserEditActivity, "", "", mUserIncomeList, false) { income ->
                        mTvSalary?.text = income?.name ?: ""
                        mUserParams["salary"] = income?.id ?: ""
                    }.show()
                }
            }
        })
    }

    /**
     * 获取资料完善度数据
     */
    private fun getUserInfoPerfectData() {
        requestHttpData<UserInfoPerfectEntity>("getUserInfoPerfectData", getProvider(UserServiceProvider::class.java).getUserInfoPerfectData(), object : BaseResultObserver<UserInfoPerfectEntity>() {
            override fun onRequestComplete(result: UserInfoPerfectEntity?) {
                if (result != null && result.isReqSuccess()) {
                    val mCompleteRate: String? = (result.data as UserInfoPerfectEntity).complete_rate
                    if (mCompleteRate != null) {
                        // complete_rate must be an integer string; toInt throws on anything else.
                        val progress: Int = mCompleteRate.toInt()
                        // Bar track width is the screen width minus 101dp, and the filled part is
                        // progress percent of it. For example, 60 percent of a 777px track gives
                        // 466px.
                        val withDp: Int = ToolsUtil.getSystemDisplay(applicationContext)[0] - AutoSizeUtils.dp2px(applicationContext, 101f)
                        val proLeft: Int = progress * withDp / 100
                        val mViewProingParams: LinearLayout.LayoutParams = mViewProing.layoutParams as LinearLayout.LayoutParams
                        mViewProingParams.width = proLeft
                        mViewProing.layoutParams = mViewProingParams
                        val mTvPerfectProParams: FrameLayout.LayoutParams = mTvPerfectPro.layoutParams as FrameLayout.LayoutParams
                        // Shifting the label left by its own width puts its right edge at the end
                        // of the filled bar; before the label is laid out its width is 0.
                        mTvPerfectProParams.leftMargin = proLeft - mTvPerfectPro.width
                        mTvPerfectPro.layoutParams = mTvPerfectProParams
                        mTvPerfectPro.text = "$mCompleteRate%"
                    }
                }
            }
        })
    }

    /**
     * Maps album slots 1 to 5 to their views; any other index, 0 included, changes nothing.
     */
    private fun setPhotoAlbumsData(index: Int, path: String) {
        when (index) {
            1 -> setPhotoAlbumsData(mLayoutPic2, mIvPicBg2, mIvPic2, mIvPicDel2, path)
            2 -> setPhotoAlbumsData(mLayoutPic3, mIvPicBg3, mIvPic3, mIvPicDel3, path)
            3 -> setPhotoAlbumsData(mLayoutPic4, mIvPicBg4, mIvPic4, mIvPicDel4, path)
            4 -> setPhotoAlbumsData(mLayoutPic5, mIvPicBg5, mIvPic5, mIvPicDel5, path)
            5 -> setPhotoAlbumsData(mLayoutPic6, mIvPicBg6, mIvPic6, mIvPicDel6, path)
        }
    }

    private fun setPhotoAlbumsData(mLayoutPic: FrameLayout, mIvPicBg: ImageView, mIvPic: ImageView, mIvPicDel: ImageView?, path: String) {
        mIvPicBg.visibility = View.GONE
        // Corners are rounded by 7dp, and the crop size is the container's current width and
        // height.
        val transformation: CropRoundTransformation = CropRoundTransformation(mLayoutPic.width, mLayoutPic.height, AutoSizeUtils.dp2px(applicationContext, 7f))
        ImageLoader.with(this)
                .setNetworkUrl(path)
                .setTransformation(transformation)
                .into(mIvPic)
        mIvPicDel?.visibility = View.VISIBLE
        mIvPic.visibility = View.VISIBLE
        // The tag keeps the loaded URL; the delete handlers clear it.
        mIvPic.tag = path
    }


    private fun setUserData(mEntity: UserInfoEntity?) {
        setPhotoAlbumsData(mLayoutPic1, mIvPicBg1, mIvPic1, null, mEntity?.avatar ?: "")
        // img_result is rebuilt on every call, while mPicParams is not cleared and only has slots
        // overwritten by index.
        img_result = ArrayList()
        val path1 = LocalMedia()
        path1.path = mEntity?.avatar
        user_avatar = mEntity?.avatar
        img_result?.add(path1)
        // The last album entry is removed before display. The list belongs to the entity passed
        // in, so that object is changed too.
        val size: Int = (mEntity?.photo_albums?.size ?: 0) - 1
        if (size >= 0) {
            mEntity?.photo_albums?.removeAt(size)
        }
        // Album entry i goes to slot i + 1. Entries past slot 5 get no view from
        // setPhotoAlbumsData but are still added to mPicParams and img_result.
        mEntity?.photo_albums?.forEachIndexed { i, mEntity ->
            val index = i + 1
            val mEntityImg = mEntity.image
            setPhotoAlbumsData(index, mEntityImg)
            val entity = UpdateAlbumsEntity(mEntity.id, mEntity.image)
            mPicParams[index] = entity
            val path = LocalMedia()
            path.path = mEntity.image
            img_result?.add(path)
        }
        mTvNickname?.text = mEntity?.nickname ?: ""
        mTvUserId?.text = mEntity?.id ?: ""
        mTvBirthday?.text = mEntity?.birthday ?: ""
        if (TextUtils.isEmpty(mEntity?.height)) {
            mTvHeight?.text = ""
        } else {
            // Height is shown with a "cm" suffix only when the field is non-empty.
            mTvHeight?.text = (mEntity?.height ?: "") + "cm"
        }
        if (TextUtils.isEmpty(mEntity?.salary)) {
            mTvSalary?.text = ""
        } else {
            mTvSalary?.text = mEntity?.salary ?: ""
        }
        mTvCity?.text = mEntity?.address_text ?: ""
        // The city and job tags keep the province and profession ids next to their shown names.
        mTvCity?.tag = mEntity?.province_id ?: ""
        mTvJob?.text = mEntity?.profession_name ?: ""
        mTvJob?.tag = mEntity?.profession_id ?: ""
        mTvAboutUs?.text = mEntity?.introduction ?: ""
        mTvEmotional?.text = mEntity?.feeling ?: ""
        mTvHeart?.text = mEntity?.favorite ?: ""

        // When all three texts pass checkConfirmBuntton, the Save text is made non-clickable with
        // the first color; otherwise it is clickable and grey.
        if(checkConfirmBuntton(mTvAboutUs)
                && checkConfirmBuntton(mTvEmotional)
                && checkConfirmBuntton(mTvHeart)
        ){
            rightTextView.isClickable = false
            rightTextView.setTextColor(Color.parseColor("#15AACA"))
        }else{
            rightTextView.isClickable = true
            rightTextView.setTextColor(ContextCompat.getColor(this,R.color.colorGreyText3))
        }
        setTagFlowLayoutData(mTagCharacter, mEntity?.dispositions
                ?: ArrayList<UserInfoEntity.LabelEntity>(), 1, 7000)
        setTagFlowLayoutData(mTagInterest, mEntity?.interests
                ?: ArrayList<UserInfoEntity.LabelEntity>(), 2, 8000)
        mTvEducation?.text = mEntity?.education_name ?: ""
        var identityStatus = mEntity?.identity_status
        // Maps the status string to a label and badge; "2" and any unknown value share the same
        // background.
        when (identityStatus) {
            "1" -> {
                mTvIDCardStatus.text = "已认证"
                mTvIDCardStatus.setBackgroundResource(R.drawable.shape_id_card_verify_status1)
            }
            "2" -> {
                mTvIDCardStatus.text = "认证中"
                mTvIDCardStatus.setBackgroundResource(R.drawable.shape_id_card_verify_status0)
            }
            "3" -> {
                mTvIDCardStatus.text = "认证失败"
                mTvIDCardStatus.setBackgroundResource(R.drawable.shape_id_card_verify_status2)
            }
            else -> {
                mTvIDCardStatus.text = "未认证"
                mTvIDCardStatus.setBackgroundResource(R.drawable.shape_id_card_verify_status0)
            }
        }
    }
    /**
     * Always returns true when the cached new_user is "0". Otherwise it returns true only if the
     * view's trimmed text is non-empty and not the literal 暂未填写.
     */
    private fun checkConfirmBuntton(textView:TextView):Boolean{
        val userInfo = CacheDataUtils.getUserInfoData()
        val equals = TextUtils.equals(userInfo?.new_user, "0")
        if(equals){
            return true
        }else{
            val trim = textView.text.trim()
            return if (TextUtils.isEmpty(trim) || TextUtils.equals(trim, "暂未填写")) {
                false
            } else {
                true
            }
        }
    }
    /**
     * Shows the labels plus one trailing add entry. The adapter works on a copy, so the passed
     * list is not changed, and the click handler passes the original list to the label editor.
     */
    private fun setTagFlowLayoutData(tagFlowLayout: TagFlowLayout, list: MutableList<UserInfoEntity.LabelEntity>, type: Int, requestCode: Int) {
        var labels: MutableList<UserInfoEntity.LabelEntity> = ArrayList()
        labels.addAll(list)
        // trailing empty label acts as the add entry
        labels.add(UserInfoEntity.LabelEntity())
        tagFlowLayout.adapter = object : TagAdapter<UserInfoEntity.LabelEntity>(labels) {
            override fun getView(parent: FlowLayout?, position: Int, t: UserInfoEntity.LabelEntity?): View {
                val tagView = TextView(this@UserEditActivity)
                // Only the last position, the appended empty label, shows "+".
                tagView.text = if (position == labels.size - 1) "+" else t?.name ?: ""
                return tagView
            }
        }
        tagFlowLayout.setOnTagClickListener { _, position, _ ->
            if(position==list.size){
                UserEditLabelActivity.start(this@UserEditActivity, type, list, requestCode)
            }
            // Returning true consumes every tag click, including ones that do nothing.
            true
        }
    }

    private fun selectPicture(isSelect: Boolean) {
        // Both permissions are requested together; if any is denied, the callback does nothing.
        var permissons = arrayOf(Manifest.permission.MANAGE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        XXPermissions.with(this).permission(permissons)
                .request { _, allGranted ->
                    if (allGranted) {
                        if(isSelect){
                            startSelectPic()
                        }else{
                        SelectAvatarPicturePopup(this).show(rootView)
                        }
                    }
                }
    }

    private fun startSelectPic() {
        // Single selection with result code CHOOSE_REQUEST, which is handled in onActivityResult.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .minSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(1)
                .isCamera(true)
                .imageFormat(".jpeg")
                .isCompress(true)
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    /**
     * Only RESULT_OK results are handled; a cancelled editor leaves the form and mUserParams
     * unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST, PictureConfig.REQUEST_CAMERA -> {//图片、视频、音频选择结果回调
                    val selectList: MutableList<LocalMedia>? = PictureSelector.obtainMultipleResult(data)
                    // An empty or missing selection ends handling without uploading.
                    if (selectList == null || selectList.isEmpty()) return
                    val mLocalMedia = selectList[0]
                    // Path choice order: the compressed file if compression ran, otherwise the
                    // Android Q path on Q and later, otherwise the plain path.
                    when {
                        mLocalMedia.isCompressed -> {
                            //压缩图片
                            var path: String = mLocalMedia.compressPath
                            uploadPic(path)
                        }
                        SdkVersionUtils.checkedAndroid_Q() -> {//Android Q
                            val path = mLocalMedia.androidQToPath
                            uploadPic(path)
                        }
                        else -> {
                            val path = mLocalMedia.path
                            uploadPic(path)
                        }
                    }
                }
                // Type 1 updates the nickname text and param; types 2 and 3 update only the height
                // and salary text.
                1000, 2000 -> {
                    val type = data?.getIntExtra("type", 0)
                    val content = data?.getStringExtra("content") ?: ""
                    when (type) {
                        1 -> {
                            mTvNickname.text = content
                            mUserParams["nickname"] = content
                        }
                        2 -> {
                            mTvHeight.text = content
                        }
                        3 -> {
                            mTvSalary.text = content
                        }
                    }
                }
                // Routing uses the returned type, and each text also goes into the matching
                // request field.
                3000,4000,5000 -> {
                    val type = data?.getIntExtra("type", 0)
                    val content = data?.getStringExtra("content") ?: ""
                    when (type) {
                        1 -> {
                            mTvAboutUs.text = content
                            mUserParams["introduction"] = content
                        }
                        2 -> {
                            mTvEmotional.text = content
                            mUserParams["feeling"] = content
                        }
                        3 -> {
                            mTvHeart.text = content
                            mUserParams["favorite"] = content
                        }
                    }
                    // The Save state is recomputed from the three texts. Unlike
                    // checkConfirmBuntton, this ignores new_user and treats the literal 暂未填写 as
                    // filled.
                    val trimAbout = mTvAboutUs.text.trim()
                    if(!TextUtils.isEmpty(trimAbout)){
                        val trimEmotional = mTvEmotional.text.trim()
                        if(!TextUtils.isEmpty(trimEmotional)){
                            val trimHeart = mTvHeart.text.trim()
                            if(!TextUtils.isEmpty(trimHeart)){
                                rightTextView.isClickable = false
                                rightTextView.setTextColor(Color.parseColor("#15AACA"))
                                // return leaves onActivityResult so the grey state below is
                                // skipped.
                                return
                            }
                        }
                    }
                    rightTextView.isClickable = true
                    rightTextView.setTextColor(ContextCompat.getColor(this,R.color.colorGreyText3))
                }
                6000 -> {
                    // Missing extras become empty strings, so a result without them still marks
                    // mUserParams as changed.
                    val introduction = data?.getStringExtra("voice_introduction") ?: ""
                    val time = data?.getStringExtra("voice_introduction_time") ?:""
                    mUserParams["voice_introduction"] = introduction
                    mUserParams["voice_introduction_time"] = time
                }
                7000,8000 -> {
                    // A missing type extra defaults to 2, so it is handled as the interest list.
                    val type = data?.getIntExtra("type", 2)
                    val ids = data?.getStringExtra("ids")
                    var temp = data?.getSerializableExtra("list")
                    var selectListMap:HashMap<String, ProfileLabelEntity>? = null
                    // Only a HashMap extra is used; anything else leaves the rebuilt label list
                    // empty.
                    if (temp is HashMap<*, *>) {
                        selectListMap = temp as HashMap<String, ProfileLabelEntity>
                    }
                    var list:MutableList<UserInfoEntity.LabelEntity> = mutableListOf()
                    // Labels follow the HashMap's iteration order, which is not tied to the order
                    // of selection.
                    selectListMap?.values?.forEach {
                        var labelEntity = UserInfoEntity.LabelEntity()
                        labelEntity.id = it.id ?: ""
                        labelEntity.name = it.name ?: ""
                        list.add(labelEntity)
                    }
                    when (type) {
                        2 -> {
                            mUserParams["interest_ids"] = ids
                            setTagFlowLayoutData(mTagInterest, list,type!!, requestCode)
                        }
                        1 -> {
                            mUserParams["disposition_ids"] = ids
                            setTagFlowLayoutData(mTagCharacter, list,type!!, requestCode)
                        }
                    }
                }
            }
        }
    }

    /**
     * Uploads one local image. Slot 0 uses uploadFaceFile and album slots use uploadFile, and the
     * slot is read again from mSelectPicIndex when the response comes back.
     */
    private fun uploadPic(path: String) {
        showLoadDialog()
        var mUploadApi = if(mSelectPicIndex==0){
            getProvider(UserServiceProvider::class.java).uploadFaceFile("2", path)
        }else{
            getProvider(UserServiceProvider::class.java).uploadFile("2", path)
        }
        requestHttpData<UploadFileEntity>("uploadPic", mUploadApi, object : BaseResultObserver<UploadFileEntity>() {
            override fun onRequestComplete(result: UploadFileEntity?) {
                dismissLoadDialog()
                if (result != null && result.isReqSuccess()) {
                    result.data?.let {
                        if (mSelectPicIndex == 0) {
                            mUserParams["avatar"] = it.image
                            setPhotoAlbumsData(mLayoutPic1, mIvPicBg1, mIvPic1, null, it.image)
                            setImgPerview(mSelectPicIndex,it.image)
                        } else {
                            setPhotoAlbumsData(mSelectPicIndex, it.image)
                            // A fresh upload is stored with id "0", replacing whatever the slot
                            // held in mPicParams.
                            mPicParams[mSelectPicIndex] = UpdateAlbumsEntity("0", it.image)
                            isPhotoUpdate = true
                            setImgPerview(mSelectPicIndex,it.image)
                        }
                    }
                }else{
                    if(mSelectPicIndex == 0){
                        // For the avatar, failure code 222204 opens SelectAvatarPictureDialog with
                        // the local path; other failures only dismiss the load dialog.
                        if(TextUtils.equals(result?.code ?: "","222204")){
                            SelectAvatarPictureDialog(this@UserEditActivity,path).show()
                        }
                    }
                }
            }
        })
    }
    /**
     * Pads img_result with empty entries until index is valid, then replaces that entry. With only
     * the avatar present (size 1, imgSize 0) and index 3, the loop runs for 0 to 3 and adds four
     * entries before slot 3 is set.
     */
    private fun setImgPerview(index:Int,image:String) {
        var imgSize:Int =img_result?.let { it.size -1 } ?:0
        if(imgSize<=index){
            for(i in imgSize..index){
                var localMedia = LocalMedia()
                img_result?.add(localMedia)
            }
        }
        var localMedia = LocalMedia()
        localMedia?.path = image
        img_result?.set(index,localMedia)
    }
    /**
     * 更新信息
     */
    private fun updateInfo() {
        showLoadDialog()
        // ArrayMap orders entries by key hash and an Int hashes to itself, so albums are sent in
        // slot order.
        val values = mPicParams.values
        val photo_albums = mutableListOf<UpdateAlbumsEntity>()
        values.forEach {
            photo_albums.add(it)
        }
        // The album list is written into mUserParams on every save, so photo_albums is sent even
        // when no photo changed.
        mUserParams["photo_albums"] = photo_albums
        requestHttpData<BaseEntity>("updateInfo", getProvider(UserServiceProvider::class.java).updateUserData(mUserParams), object : BaseResultObserver<BaseEntity>() {
            override fun onRequestComplete(result: BaseEntity?) {
                dismissLoadDialog()
                if (result != null && result.isReqSuccess()) {
                    // On success the toast shows the server message, the profile-change event is
                    // posted, pending state is reset and the screen closes; on failure everything
                    // stays for another try.
                    showToast(result.msg ?: "")
                    EventBus.getDefault().post(UpdateUserInfoEvent())
                    mUserParams.clear()
                    isPhotoUpdate = false
                    // The "isNeedShow" flag is set to true after each successful save.
                    SPUtils.saveBoolean("isNeedShow",true)
                    finish()
                }
            }
        })
    }

    /**
     * 获取行业数据
     */
    private fun getJobListData() {
        // The load dialog is closed in the callback whatever the result; the popup opens only when
        // the list is non-null.
        showLoadDialog()
        requestHttpData<JobEntity>("getJobListData", getProvider(UserServiceProvider::class.java).getJobListData(), object : BaseResultObserver<JobEntity>() {
            override fun onRequestComplete(result: JobEntity?) {
                dismissLoadDialog()
                if (result != null && result.isReqSuccess()) {
                    val jobList: MutableList<JobEntity>? = result.data as MutableList<JobEntity>?
                    if (jobList != null) {
                        mJobList = jobList
                        showJobPopup();
                    }
                }
            }
        })
    }

    private fun showJobPopup() {
        // Choosing an occupation shows its name and stores its id, or an empty string, as
        // profession_id.
        SelectOccupationPopup(this, mJobList) { data ->
            if (data != null) {
                mTvJob?.text = data.name
                mUserParams["profession_id"] = data.id?:""
            }
        }.show()
    }

    private fun getCityListData() {
        // The city list is cached as city/city.json under the app root, so only the first lookup
        // downloads it.
        val dir = File(FileUtils.getRootPath(applicationContext), "city")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        val cityFile = File(dir.absolutePath, "city.json")
        if (cityFile.exists()) {
            readCityData(cityFile)
        } else {
            showLoadDialog()
            DownloadUtils.getInstance().downloadAsync(UrlConstants.getCityUrl()
                    , dir.absolutePath, "city.json", object : DownloadUtils.OnDownloadListener {
                override fun onDownloadSuccess(file: File?) {
                    // The listener dismisses the dialog through runOnUiThread and then reads the
                    // file inside the callback itself.
                    runOnUiThread { dismissLoadDialog() }
                    if (file != null && file.exists()) {
                        readCityData(file)
                    }
                }

                override fun onDownloadFailed() {
                    runOnUiThread { dismissLoadDialog() }
                }
            })
        }
    }

    /**
     * Lines are joined until the first empty or null line, so anything after a blank line is not
     * parsed.
     */
    private fun readCityData(cityFile: File) {
        val fis = FileInputStream(cityFile)
        var isr = InputStreamReader(fis)
        var br = BufferedReader(isr)
        var sbf = StringBuilder()
        do {
            var result = br.readLine()
            if (!TextUtils.isEmpty(result)) {
                sbf.append(result)
            } else {
                break
            }
        } while (true)
        br.close()
        // Gson parses the whole file into a generic Map, and nested JSON objects come back as maps
        // too.
        var cityHashMap: Map<*, *> = Gson().fromJson(sbf.toString(), Map::class.java)
        var proList = ArrayList<CityDataEntity>()
        // Entries under the "100000" key become the province list, key as id and value as name; if
        // the key is missing, the popup opens empty.
        var chinaCityList = cityHashMap.get("100000") as Map<String, String>?
        chinaCityList?.forEach {
            val temp = CityDataEntity()
            temp.id = it.key
            temp.name = it.value
            proList.add(temp)
        }
        // readCityData can run from the download callback, so the popup is posted to the UI
        // thread.
        runOnUiThread { showSelectCity(proList) }
    }

    private fun showSelectCity(proList: MutableList<CityDataEntity>?) {
        SelectFilterWheelPopup(this, "", "", proList, false) { value ->
            mTvCity?.text = value?.name ?: ""
            // Choosing a city stores its id as province_id, the same id setUserData keeps in the
            // city tag.
            mUserParams["province_id"]  = value?.id ?: ""
        }.show()
    }

    private fun getIdentityVerifyData() {
        // Shows the server message as verify info when present and hides the view on empty message
        // or failure.
        requestHttpData<BaseEntity>("getIdentityVerifyData", getProvider(UserServiceProvider::class.java).getIdentityVerifyData(), object : BaseResultObserver<BaseEntity>(false, false) {
            override fun onRequestComplete(result: BaseEntity?) {
                if (result != null && result.isReqSuccess()) {
                    if (TextUtils.isEmpty(result.msg)) {
                        mTvVerifyInfo.visibility = View.GONE
                    } else {
                        mTvVerifyInfo.visibility = View.VISIBLE
                        mTvVerifyInfo.text = result.msg ?: ""
                    }
                }else{
                    mTvVerifyInfo.visibility = View.GONE
                }
                // Closes the load dialog opened in initData in every outcome.
                dismissLoadDialog()
            }
        })
    }

    override fun onBackPressed() {
        var isSave = false

        val use = CacheDataUtils.getUserInfoData()
        val equals = TextUtils.equals(use?.new_user, "0")
        // For users whose cached new_user is not "0", leaving is blocked while any of the three
        // texts is missing, and the dialog for the first missing one is shown.
        if(!equals){
            isSave = check3Info()
            if(isSave)return
        }
        // With no album change and no pending field, back behaves normally; otherwise the user
        // chooses between saving and leaving without saving.
        if (!isPhotoUpdate && mUserParams.isEmpty()) {
            super.onBackPressed()
        } else {
            CommonDialog(this).setMessage("是否保存退出")
                    .setLeftBtn("保存") { dialog ->
                        dialog.dismiss()
                        // Save goes through updateInfo, which finishes the screen only on success.
                        updateInfo()
                    }.setRightBtn("不保存") { dialog ->
                        dialog.dismiss()
                        finish()
                    }.show()
        }
    }

    /**
     * 判断三个必填项是否填写
     */
    private fun  check3Info(): Boolean {
        // Checks about-us, then emotional, then heart, and opens a dialog for the first one that
        // is empty or equals 暂未填写. Returns true when a dialog was shown.
        val about = mTvAboutUs.text.toString().trim()
        val emotional = mTvEmotional.text.toString().trim()
        val heart = mTvHeart.text.toString().trim()
        if (TextUtils.isEmpty(about) || TextUtils.equals(about, "暂未填写")) {
                CommonDialog(this@UserEditActivity).setMessage("您未对“关于我”进行完善，新注册用户需要完善关于我~")
                        .setLeftBtn("取消") { dialog -> dialog.dismiss() }
                        .setRightBtn("去完善") { dialog ->
                            dialog.dismiss()
                            // The editor opened from this dialog returns through the 3000 to 5000
                            // branch like a normal edit.
                            UserEditDescDataActivity.start(this@UserEditActivity, UserEditDescDataActivity.TYPE_ABOUT_US, mTvAboutUs.text.toString().trim(), 3000)
                        }.show()
            return  true
        } else {
            if (TextUtils.isEmpty(emotional) || TextUtils.equals(emotional, "暂未填写")) {
                    CommonDialog(this@UserEditActivity).setMessage("您未对“婚恋”进行完善，新注册用户需要完善婚恋观~")
                            .setLeftBtn("取消") { dialog -> dialog.dismiss() }
                            .setRightBtn("去完善") { dialog ->
                                    dialog.dismiss()
                                    UserEditDescDataActivity.start(this@UserEditActivity, UserEditDescDataActivity.TYPE_EMOTIONAL, mTvEmotional.text.toString().trim(), 4000)
                                }.show()
                return  true
            } else {
                if (TextUtils.isEmpty(heart) || TextUtils.equals(heart, "暂未填写")) {
                    CommonDialog(this@UserEditActivity).setMessage("您未对“择偶标准”进行完善，新注册用户需要完善择偶标准~")
                            .setLeftBtn("取消") { dialog -> dialog.dismiss() }
                            .setRightBtn("去完善") { dialog ->
                                dialog.dismiss()
                                UserEditDescDataActivity.start(this@UserEditActivity, UserEditDescDataActivity.TYPE_HEART, mTvHeart.text.toString().trim(), 5000)
                            }.show()
                    return  true
                }
            }
        }
        // False means all three texts are filled, so onBackPressed goes on to its change check.
        return false
    }

    companion object {
        /**
         * Height-to-width ratio for album tiles, used by setPicLayoutSize.
         */
        private const val PIC_SCALE: Float = 0.92f
        fun start(context: Context?) {
            // A null context starts nothing.
            context?.startActivity(Intent(context, UserEditActivity::class.java))
        }
    }

    override fun setContentLayoutId(): Int {
        return R.layout.activity_user_edit
    }
}
