/*
 * Shows the signed-in user's profile summary and completion scores, and collects pending edits
 * from five editor screens before uploading them in one request. Each row launches an editor with
 * its current map as the "map" extra. The matching launcher callback replaces that map with the
 * returned one and calls checkContentNull, which enables or disables saving. initData fetches the
 * user info and caches it through CacheDataUtils. saveInfo and createUserInfo later read that
 * cache to fill in photo and monologue fields the user did not edit, so that fetch should finish
 * before saving. saveInfo merges everything into mUserParams, may first ask for consent through
 * ShouQuanDialog, then updateInfo posts the map and finishes on success.
 */
package com.obnelix.ui.mine.user.edit

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.ArrayMap
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import com.obnelix.Apps
import com.obnelix.R
import com.obnelix.dialog.CommonDialog
import com.obnelix.dialog.ShouQuanDialog
import com.obnelix.event.UpdateUserInfoEvent
import com.obnelix.listener.OnMultiClickListener
import com.obnelix.provider.UserServiceProvider
import com.obnelix.ui.main.UserInfoEntity
import com.obnelix.utils.CacheDataUtils
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.base.entity.BaseEntity
import com.obtalio.tbcommon.imageloader.okhttp.GlideApp
import com.obtalio.tbcommon.net.BaseResultObserver
import com.obtalio.tbcommon.utils.SPUtils
import java.util.LinkedList
import kotlinx.android.synthetic.main.activity_person_center.*
import org.greenrobot.eventbus.EventBus
import qiu.niorgai.StatusBarCompat
import timber.log.Timber

/**
 * 个人中心
 */
class PersonCenterActivity : BaseActionBarActivity() {

    // 是否有修改的内容，有则允许保存，退出时询问。
    private var isClickable: Boolean = false

    // 上传参数
    private val mUserParams: ArrayMap<String, Any?> = ArrayMap()

    // 基础资料参数
    private var mUserParamsJC = hashMapOf<String, String>()

    // 相册资料参数
    private var mUserParamsPhoto = hashMapOf<String, Any>()

    // 独白资料参数
    private var mUserParamsDuBai = hashMapOf<String, String>()

    // 标签资料参数
    private var mUserParamsTag = hashMapOf<String, Any?>()

    // QA资料参数
    private var mUserParamsQA = hashMapOf<String, String>()


    /**
     * On RESULT_OK the returned "map" replaces mUserParamsJC as a whole rather than being merged.
     * Any other result code leaves the previous edits in place.
     */
    private val JCLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            val data = it.data
            if (it.resultCode == RESULT_OK) {
                mUserParamsJC = data?.getSerializableExtra("map") as HashMap<String, String>
                checkContentNull()
            }
        }

    /**
     * Besides storing the returned photo map, this switches mTvPhotoUp to color_191b20_80 when the
     * map has entries. That overrides the color_ff4d4d that setUserInfo applies when cached albums
     * exist.
     */
    private val PhotoLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            val data = it.data
            if (it.resultCode == RESULT_OK) {
                mUserParamsPhoto = data?.getSerializableExtra("map") as HashMap<String, Any>
                if (mUserParamsPhoto.isNotEmpty()) {
                    mTvPhotoUp.setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.color_191b20_80
                        )
                    )
                }
                checkContentNull()
            }
        }

    /**
     * Follows the same pattern as the photo callback. A non-empty monologue map recolors mTvDbUp
     * to the pending-edit color.
     */
    private val DBLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            val data = it.data
            if (it.resultCode == RESULT_OK) {
                mUserParamsDuBai = data?.getSerializableExtra("map") as HashMap<String, String>
                if (mUserParamsDuBai.isNotEmpty()) {
                    mTvDbUp.setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.color_191b20_80
                        )
                    )
                }
                checkContentNull()
            }
        }

    /**
     * saveInfo later reads only the keys disposition_ids, interest_ids and addiction_ids from this
     * map.
     */
    private val TagLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            val data = it.data
            if (it.resultCode == RESULT_OK) {
                mUserParamsTag = data?.getSerializableExtra("map") as HashMap<String, Any?>
                checkContentNull()
            }
        }

    /**
     * The returned QA entries are later copied into the upload and preview maps unchanged.
     */
    private val QaLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            val data = it.data
            if (it.resultCode == RESULT_OK) {
                mUserParamsQA = data?.getSerializableExtra("map") as HashMap<String, String>
                checkContentNull()
            }
        }

    override fun setContentLayoutId(): Int {
        return R.layout.activity_person_center
    }

    /**
     * Sizes the spacer view to the status bar height stored in Apps.instance, so content is not
     * drawn under the translucent status bar. The light status bar call switches the status bar
     * icons to their dark style.
     */
    private fun initStatusBarView() {
        val layoutParams = mStatusBarView.layoutParams
        layoutParams.height = Apps.instance.mStatusBarViewHeight
        mStatusBarView.layoutParams = layoutParams
        StatusBarCompat.translucentStatusBar(this@PersonCenterActivity, true)
        StatusBarCompat.changeToLightStatusBar(this@PersonCenterActivity)
    }

    override fun initView(savedInstanceState: Bundle?) {
        initStatusBarView()
        // The back arrow goes through onBackPressed, so the unsaved-changes prompt also applies
        // here.
        mLayoutBack?.setOnClickListener { onBackPressed() }

        // Each row sends its current map as the "map" extra, so the editor reopens with the edits
        // already returned on an earlier visit.
        cLayout1.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View) {
                val intent = Intent(this@PersonCenterActivity, PersonCenterJCActivity::class.java)
                intent.putExtra("map", mUserParamsJC)
                JCLauncher.launch(intent)
            }
        })

        cLayout2.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View) {
                val intent =
                    Intent(this@PersonCenterActivity, PersonCenterPhotoActivity::class.java)
                intent.putExtra("map", mUserParamsPhoto)
                PhotoLauncher.launch(intent)
            }
        })

        cLayout3.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View) {
                val intent = Intent(this@PersonCenterActivity, PersonCenterDBActivity::class.java)
                intent.putExtra("map", mUserParamsDuBai)
                DBLauncher.launch(intent)
            }
        })

        cLayout4.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View) {
                val intent = Intent(this@PersonCenterActivity, PersonCenterTagActivity::class.java)
                intent.putExtra("map", mUserParamsTag)
                TagLauncher.launch(intent)
            }
        })

        cLayout5.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View) {
                val intent = Intent(this@PersonCenterActivity, PersonCenterQaActivity::class.java)
                intent.putExtra("map", mUserParamsQA)
                QaLauncher.launch(intent)
            }
        })

        // Taps are ignored while isClickable is false, and only checkContentNull sets that flag.
        mTvSave.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View) {
                if (isClickable) {
                    saveInfo()
                }
            }
        })

        // The preview gets a freshly built map from createUserInfo, so opening it never modifies
        // mUserParams.
        mTvUserPeriview.setOnClickListener {
            // 预览
            UserInfoPerviewActivity.start(this, createUserInfo())
        }
    }

    /**
     * 保存个人资料时，所有数据不为空的项上传。
     */
    private fun saveInfo() {

        // The *_name keys are removed from mUserParamsJC itself before copying. After a save
        // attempt they are therefore also missing from the map passed back to the basic-info
        // editor and to the preview.
        if (mUserParamsJC.isNotEmpty()) {
            //基础资料
            if (mUserParamsJC.containsKey("province_name")) {
                mUserParamsJC.remove("province_name")
            }
            if (mUserParamsJC.containsKey("profession_name")) {
                mUserParamsJC.remove("profession_name")
            }
            if (mUserParamsJC.containsKey("education_name")) {
                mUserParamsJC.remove("education_name")
            }
            if (mUserParamsJC.containsKey("salary_name")) {
                mUserParamsJC.remove("salary_name")
            }
            mUserParams.putAll(mUserParamsJC)
        }

        // In the photo map, "avatar" becomes the avatar, "isEmptyPhoto" is skipped, and every
        // other value must be a String image path. Each path is wrapped as UpdateAlbumsEntity("0",
        // path). For example, {avatar=a, isEmptyPhoto=x, 1=p1, 2=p2} yields avatar=a and
        // photo_albums=[("0",p1),("0",p2)], in HashMap iteration order. photo_albums is always put
        // in this branch, even as an empty list.
        if (mUserParamsPhoto.isNotEmpty()) {
            mUserParams.apply {
                val entries = mUserParamsPhoto.entries
                val list = LinkedList<UpdateAlbumsEntity>()
                entries.forEach {
                    if (it.key == "avatar") {
                        //头像
                        put("avatar", it.value)
                    } else if (it.key == "isEmptyPhoto") {
                        // nothing to do
                    } else {
                        //相册
                        list.add(UpdateAlbumsEntity("0", it.value as String))
                    }
                }
                put("photo_albums", list)
            }
        } else {
            // 用户可以修改头像和相册，但是，若没有修改头像和相册，需要获取到信息填充
            val mUserInfoData = CacheDataUtils.getUserInfoData()
            // With no photo edits, the cached review albums are sent as they are, without
            // conversion to UpdateAlbumsEntity. If the cache, review_info or the list is null or
            // empty, the key is left out.
            var photo_albums = mUserInfoData?.review_info?.photo_albums

            photo_albums =
                if (photo_albums.isNullOrEmpty()) null else mUserInfoData?.review_info?.photo_albums
            if (!photo_albums.isNullOrEmpty()) {
                mUserParams["photo_albums"] = photo_albums
            }

            // The cached review avatar is added only when it is non-empty. A null cache leaves the
            // avatar out of the upload.
            var avatar = mUserInfoData?.review_info?.avatar
            avatar = if (TextUtils.isEmpty(avatar)) null else mUserInfoData?.review_info?.avatar
            if (!avatar.isNullOrEmpty()) {
                mUserParams["avatar"] = avatar
            }
        }

        // Edited monologue entries go in directly. Without edits, the non-empty cached review
        // values are copied instead, so the upload still carries the current monologue fields.
        if (mUserParamsDuBai.isNotEmpty()) {
            mUserParams.apply {
                putAll(mUserParamsDuBai)
            }
        } else {
            // 用户可以修改 期望结婚时间 + 独白；若没有修改，需要获取到信息填充
            val mUserInfoData = CacheDataUtils.getUserInfoData()
            // If the cached user info or its review_info is null, none of the monologue keys are
            // added.
            mUserInfoData?.review_info?.let {

                var expect_wedding = it.expect_wedding
                expect_wedding = if (TextUtils.isEmpty(expect_wedding)) null
                else mUserInfoData.review_info?.expect_wedding
                if (!expect_wedding.isNullOrEmpty()) {
                    mUserParams["expect_wedding"] = expect_wedding
                }

                var introduction = it.introduction
                introduction =
                    if (TextUtils.isEmpty(introduction)) null else mUserInfoData.review_info?.introduction
                if (!introduction.isNullOrEmpty()) {
                    mUserParams["introduction"] = introduction
                }

                var feeling = it.feeling
                feeling = if (TextUtils.isEmpty(feeling)) null else mUserInfoData.review_info?.feeling
                if (!feeling.isNullOrEmpty()) {
                    mUserParams["feeling"] = feeling
                }

                var favorite = it.favorite
                favorite = if (TextUtils.isEmpty(favorite)) null else mUserInfoData.review_info?.favorite
                if (!favorite.isNullOrEmpty()) {
                    mUserParams["favorite"] = favorite
                }

                var voice_introduction = it.voice_introduction
                voice_introduction =
                    if (TextUtils.isEmpty(voice_introduction)) null else mUserInfoData.review_info?.voice_introduction
                if (!voice_introduction.isNullOrEmpty()) {
                    mUserParams["voice_introduction"] = voice_introduction
                }

                // The voice duration is sent only when it is greater than 0. A null or zero
                // duration is left out.
                val voice_introduction_time = it.voice_introduction_time
                voice_introduction_time?.let {
                    if (it > 0) {
                        mUserParams["voice_introduction_time"] = it
                    }
                }
            }
        }

        // Only these three keys are copied. A key missing from mUserParamsTag is still put, with a
        // null value, which the nullable ArrayMap accepts.
        if (mUserParamsTag.isNotEmpty()) {
            mUserParams.apply {
                put("disposition_ids", mUserParamsTag["disposition_ids"])
                put("interest_ids", mUserParamsTag["interest_ids"])
                put("addiction_ids", mUserParamsTag["addiction_ids"])
            }
        }

        if (mUserParamsQA.isNotEmpty()) {
            mUserParams.apply {
                putAll(mUserParamsQA)
            }
        }

        // When the cached self field is "2" and "isSelfAgree" is not yet true, the dialog is shown
        // first. Its callback stores the answer and calls updateInfo whichever way the user chose.
        // The return stops a second upload, and an answer of false means the dialog appears again
        // on the next save.
        val selfNotify = SPUtils.getBoolean("isSelfAgree", false)
        if (CacheDataUtils.getUserInfoData()?.self == "2" && !selfNotify) {
            ShouQuanDialog(this@PersonCenterActivity) { isAgree ->
                SPUtils.saveBoolean("isSelfAgree", isAgree)
                updateInfo()
            }.show()
            return
        }

        updateInfo()
    }

    /**
     * Builds the preview map the same way saveInfo builds the upload map, with four differences.
     * The basic-info name keys are kept unless saveInfo already removed them. Tags are not
     * included. Cached albums are converted to UpdateAlbumsEntity. The result is a new map each
     * call.
     */
    private fun createUserInfo(): HashMap<String, Any> {
        val hashMapOf = hashMapOf<String, Any>()
        // 基础资料
        if (mUserParamsJC.isNotEmpty()) {
            hashMapOf.apply {
                putAll(mUserParamsJC)
            }
        }
        // 相册
        val isEmptyPhoto = mUserParamsPhoto.isNotEmpty()
        if (isEmptyPhoto) {
            hashMapOf.apply {
                val entries = mUserParamsPhoto.entries
                val list = LinkedList<UpdateAlbumsEntity>()
                entries.forEach {
                    if (it.key == "avatar") {
                        //头像
                        put("avatar", it.value)
                    } else if (it.key == "isEmptyPhoto") {
                        //没用，只是标记
                    } else {
                        //相册
                        list.add(UpdateAlbumsEntity("0", it.value as String))
                    }
                }
                put("photo_albums", list)
            }
            Timber.e("11111")
        } else {
            val mUserInfoData = CacheDataUtils.getUserInfoData()
            var photo_albums = mUserInfoData?.review_info?.photo_albums
            photo_albums =
                if (photo_albums.isNullOrEmpty()) null else mUserInfoData?.review_info?.photo_albums

            // Unlike saveInfo, each cached album is rebuilt as UpdateAlbumsEntity("0", image), so
            // the preview gets the same entry type whether or not photos were edited.
            if (!photo_albums.isNullOrEmpty()) {
                val list = LinkedList<UpdateAlbumsEntity>()
                for (album in photo_albums) {
                    val updateAlbumsEntity = UpdateAlbumsEntity("0", album.image);
                    list.add(updateAlbumsEntity)
                }
                hashMapOf["photo_albums"] = list
            }

            var avatar = mUserInfoData?.review_info?.avatar
            avatar = if (TextUtils.isEmpty(avatar)) null else mUserInfoData?.review_info?.avatar
            if (!avatar.isNullOrEmpty()) {
                hashMapOf["avatar"] = avatar
            }
        }

        // 独白
        if (mUserParamsDuBai.isNotEmpty()) {
            hashMapOf.apply {
                putAll(mUserParamsDuBai)
            }
        } else {
            // This mirrors the monologue fallback in saveInfo but writes into the preview map. The
            // same skipping rules apply to empty values and to a duration of zero.
            val mUserInfoData = CacheDataUtils.getUserInfoData()
            mUserInfoData?.review_info?.let {

                var expect_wedding = it.expect_wedding
                expect_wedding = if (TextUtils.isEmpty(expect_wedding)) null
                else mUserInfoData.review_info?.expect_wedding
                if (!expect_wedding.isNullOrEmpty()) {
                    hashMapOf["expect_wedding"] = expect_wedding
                }

                var introduction = it.introduction
                introduction =
                    if (TextUtils.isEmpty(introduction)) null else mUserInfoData.review_info?.introduction
                if (!introduction.isNullOrEmpty()) {
                    hashMapOf["introduction"] = introduction
                }

                var feeling = it.feeling
                feeling = if (TextUtils.isEmpty(feeling)) null else mUserInfoData.review_info?.feeling
                if (!feeling.isNullOrEmpty()) {
                    hashMapOf["feeling"] = feeling
                }

                var favorite = it.favorite
                favorite = if (TextUtils.isEmpty(favorite)) null else mUserInfoData.review_info?.favorite
                if (!favorite.isNullOrEmpty()) {
                    hashMapOf["favorite"] = favorite
                }

                var voice_introduction = it.voice_introduction
                voice_introduction =
                    if (TextUtils.isEmpty(voice_introduction)) null else mUserInfoData.review_info?.voice_introduction
                if (!voice_introduction.isNullOrEmpty()) {
                    hashMapOf["voice_introduction"] = voice_introduction
                }

                val voice_introduction_time = it.voice_introduction_time
                voice_introduction_time?.let {
                    if (it > 0) {
                        hashMapOf["voice_introduction_time"] = it
                    }
                }
            }
        }
        // QA
        if (mUserParamsQA.isNotEmpty()) {

            hashMapOf.apply {
                putAll(mUserParamsQA)
            }
        }

        return hashMapOf
    }

    /**
     * checkContentNull runs before the asynchronous fetch returns. At that point all edit maps are
     * empty, so the bottom bar is hidden and saving starts disabled.
     */
    override fun initData() {
        checkUserInfoData()
        checkContentNull()
    }

    /**
     * 获取个人数据
     */
    private fun checkUserInfoData() {
        // The loading dialog is dismissed in the completion callback. A null result, a failed
        // request or null data leaves the screen and the cache unchanged.
        showLoadDialog()
        requestHttpData("getUserInfoData",
            getProvider(UserServiceProvider::class.java).userInfoData,
            object : BaseResultObserver<UserInfoEntity>() {
                override fun onRequestComplete(result: UserInfoEntity?) {
                    dismissLoadDialog()
                    result?.let {
                        if (it.isReqSuccess) {
                            result.data?.let {
                                setUserInfo(it)
                            }
                        }
                    }
                }
            })
    }

    /**
     * The entity is cached before any view is filled, because the save and preview fallbacks read
     * it back from CacheDataUtils.
     */
    private fun setUserInfo(mEntity: UserInfoEntity) {
        CacheDataUtils.setUserInfoData(mEntity)

        mTvNickname.text = mEntity.nickname.toString()
        mTvTips.text = mEntity.reason.toString()

        // The first summary line is shown only when age, height and address are all non-empty,
        // e.g. "28岁/170cm/address". If any one is missing, the whole line becomes the placeholder.
        if (TextUtils.isEmpty(mEntity.age) || TextUtils.isEmpty(mEntity.height) || TextUtils.isEmpty(
                mEntity.address_text
            )
        ) {
            mTvUserInfo.text = "资料待完善"
        } else {
            mTvUserInfo.text = "${mEntity.age}岁/${mEntity.height}cm/${mEntity.address_text}"
        }

        if (TextUtils.isEmpty(mEntity.education_name) || TextUtils.isEmpty(mEntity.profession_name) || TextUtils.isEmpty(
                mEntity.salary
            )
        ) {
            mTvZhiye.text = "资料待完善"
        } else {
            mTvZhiye.text =
                "${mEntity.education_name}/${mEntity.profession_name}/${mEntity.salary}"
        }


        // The second line joins only the non-empty parts, with "/" between them. For example, an
        // empty age, height 165 and salary "5k" with the rest empty gives "165cm/5k".
        val stringBuilder = StringBuffer()
        if (!TextUtils.isEmpty(mEntity.age)) {
            stringBuilder.append("${mEntity.age}岁")
        }
        if (!TextUtils.isEmpty(mEntity.height)) {
            if (stringBuilder.isNotEmpty()) {
                stringBuilder.append("/")
            }
            stringBuilder.append("${mEntity.height}cm")
        }
        if (!TextUtils.isEmpty(mEntity.address_text)) {
            if (stringBuilder.isNotEmpty()) {
                stringBuilder.append("/")
            }
            stringBuilder.append(mEntity.address_text)
        }
        if (!TextUtils.isEmpty(mEntity.education_name)) {
            if (stringBuilder.isNotEmpty()) {
                stringBuilder.append("/")
            }
            stringBuilder.append(mEntity.education_name)
        }
        if (!TextUtils.isEmpty(mEntity.profession_name)) {
            if (stringBuilder.isNotEmpty()) {
                stringBuilder.append("/")
            }
            stringBuilder.append(mEntity.profession_name)
        }
        if (!TextUtils.isEmpty(mEntity.salary)) {
            if (stringBuilder.isNotEmpty()) {
                stringBuilder.append("/")
            }
            stringBuilder.append(mEntity.salary)
        }
        mTvUserInfo2.text = stringBuilder.toString()


        // A wedding value containing "无" is shown as is. Any other value is wrapped, e.g. "1年内"
        // becomes "期望在1年内结婚".
        if (TextUtils.isEmpty(mEntity.expect_wedding)) {
            mTvHyg.text = "暂无结婚计划"
        } else {
            mTvHyg.text = if (mEntity.expect_wedding.contains("无")) {
                "${mEntity.expect_wedding}"
            } else {
                "期望在${mEntity.expect_wedding}结婚"
            }
        }


        // Sex "1" or "2" only chooses the placeholder image for the avatar load. Any other value
        // skips loading the avatar and shows the default image.
        if (mEntity.sex == ("1")) {
            GlideApp.with(this)
                .load(mEntity.avatar)
                .placeholder(R.mipmap.ic_avtar_default_nan)
                .into(mIvAvatar)
        } else if (mEntity.sex == ("2")) {
            GlideApp.with(this)
                .load(mEntity.avatar)
                .placeholder(R.mipmap.ic_avtar_default_nv)
                .into(mIvAvatar)
        } else {
            mIvAvatar.setImageResource(R.mipmap.ic_avtar_default_nan)
        }


        /**
         * 用户资料状态
         * 0 未填写资料
         * 1 已填写资料
         * 2 被驳回
         * 3 未通过审核
         */
        when (mEntity.information_status) {
            "0" -> {
                mIvStatus.setImageResource(R.drawable.ic_person_center_1)
            }

            "1" -> {
                mIvStatus.setImageResource(R.drawable.ic_person_center_3)
            }

            "2" -> {
                mIvStatus.setImageResource(R.drawable.ic_person_center_2)
                mTvTips.setTextColor(ContextCompat.getColor(this, R.color.color_15AACA))
            }

            "3" -> {
                mIvStatus.setImageResource(R.drawable.ic_person_center_9)
            }
        }

        // These colors mark sections that already have reviewed content. Null monologue fields
        // count as empty through the "" defaults, so any one of the four being non-empty colors
        // mTvDbUp.
        mEntity.review_info?.let {
            it.photo_albums?.let {
                if (it.size > 0) {
                    mTvPhotoUp.setTextColor(ContextCompat.getColor(this, R.color.color_ff4d4d))
                }
            }

            val introduction = it.introduction ?: ""
            val voice_introduction = it.voice_introduction ?: ""
            val feeling = it.feeling ?: ""
            val favorite = it.favorite ?: ""
            if (introduction.isNotEmpty() || voice_introduction.isNotEmpty() || feeling.isNotEmpty() || favorite.isNotEmpty()) {
                mTvDbUp.setTextColor(ContextCompat.getColor(this, R.color.color_ff4d4d))
            }
        }

        setWsDProgress(mEntity.data_score)
    }

    /**
     * @param string 字符串
     * @param lastIndex 后多少位
     */
    private fun getLastString(string: String, lastIndex: Int): Any {

        if (string.length <= lastIndex) {
            return string
        }

        return string.substring(string.length - lastIndex)
    }

    private fun setWsDProgress(dataScore: UserInfoEntity.DataScore) {
        // The score is multiplied by 100 and truncated, e.g. 0.739 becomes 73.
        val progressWsd = (dataScore.total * 100).toInt()

        // The duration is the last digit of the progress times 100, plus 1000 ms. For 73 that is
        // 3×100+1000 = 1300 ms, so non-negative scores animate for 1000 to 1900 ms.
        val intMaxIndex = ((progressWsd % 10) * 100L) + 1000L
        // 圆形进度
        ObjectAnimator.ofInt(tick_progress_bar, "progress", 0, progressWsd)
            .setDuration(intMaxIndex)
            .start()
        // 横向进度
        ObjectAnimator.ofInt(bgaAll, "progress", 0, progressWsd)
            .setDuration(intMaxIndex)
            .start()
        // 进度文本
        ValueAnimator.ofInt(0, progressWsd)
            .apply {
                duration = intMaxIndex
                addUpdateListener {
                    mTvWsd.text = it.animatedValue.toString()
                }
                start()
            }

        // Each section bar uses its own score with the same duration formula. For example, a score
        // of 0.25 gives progress 25 and 5×100+1000 = 1500 ms.
        ObjectAnimator.ofInt(bgaPb1, "progress", 0, (dataScore.basic * 100).toInt())
            .setDuration(((dataScore.basic * 100).toLong() % 10 * 100L) + 1000L)
            .start()

        ObjectAnimator.ofInt(bgaPb2, "progress", 0, (dataScore.photo * 100).toInt())
            .setDuration(((dataScore.photo * 100).toLong() % 10 * 100L) + 1000L)
            .start()

        ObjectAnimator.ofInt(bgaPb3, "progress", 0, (dataScore.intro * 100).toInt())
            .setDuration(((dataScore.intro * 100).toLong() % 10 * 100L) + 1000L)
            .start()

        ObjectAnimator.ofInt(bgaPb4, "progress", 0, (dataScore.tag * 100).toInt())
            .setDuration(((dataScore.tag * 100).toLong() % 10 * 100L) + 1000L)
            .start()

        ObjectAnimator.ofInt(bgaPb5, "progress", 0, (dataScore.q_a * 100).toInt())
            .setDuration(((dataScore.q_a * 100).toLong() % 10 * 100L) + 1000L)
            .start()
    }

    /**
     * 检查是否有内容，没有则不允许点击
     */
    private fun checkContentNull(): Boolean {
        if (mUserParamsJC.isNotEmpty()) {
            isClickable = true
            mTvSave.isSelected = true
            if (mLayoutBottom.visibility == View.GONE) {
                mLayoutBottom.visibility = View.VISIBLE
            }
            return true
        }
        if (mUserParamsPhoto.isNotEmpty()) {
            isClickable = true
            mTvSave.isSelected = true
            if (mLayoutBottom.visibility == View.GONE) {
                mLayoutBottom.visibility = View.VISIBLE
            }
            return true
        }
        if (mUserParamsTag.isNotEmpty()) {
            isClickable = true
            mTvSave.isSelected = true
            if (mLayoutBottom.visibility == View.GONE) {
                mLayoutBottom.visibility = View.VISIBLE
            }
            return true
        }
        if (mUserParamsDuBai.isNotEmpty()) {
            isClickable = true
            mTvSave.isSelected = true
            if (mLayoutBottom.visibility == View.GONE) {
                mLayoutBottom.visibility = View.VISIBLE
            }
            return true
        }
        if (mUserParamsQA.isNotEmpty()) {
            isClickable = true
            mTvSave.isSelected = true
            if (mLayoutBottom.visibility == View.GONE) {
                mLayoutBottom.visibility = View.VISIBLE
            }
            return true
        }
        mLayoutBottom.visibility = View.GONE
        isClickable = false
        mTvSave.isSelected = false
        return false
    }

    /**
     * 检查是否修改过信息
     */
    private fun checkIsUpdateInfo(): Boolean {
        // Pending edits are tracked only through isClickable, so this mirrors the last
        // checkContentNull outcome.
        return isClickable
    }

    /**
     * With pending edits, back asks before leaving. "保存" runs saveInfo, which finishes the screen
     * only after a successful upload. "不保存" finishes and drops the edits. Without edits, back
     * behaves normally.
     */
    override fun onBackPressed() {
        if (checkIsUpdateInfo()) {
            CommonDialog(this@PersonCenterActivity).setMessage("是否保存退出")
                .setLeftBtn("保存") { commonDialog: CommonDialog ->
                    commonDialog.dismiss()
                    saveInfo()
                }.setRightBtn("不保存") { commonDialog: CommonDialog ->
                    commonDialog.dismiss()
                    finish()
                }.show()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Posts mUserParams as it stands. On success it shows the server message, posts
     * UpdateUserInfoEvent, clears the map, sets "isNeedShow" and finishes. On failure or a null
     * result only the dialog is dismissed, so the map keeps its entries and the next saveInfo
     * writes over them by key.
     */
    private fun updateInfo() {
        showLoadDialog()
        requestHttpData("updateInfo",
            getProvider(UserServiceProvider::class.java).updateUserData(mUserParams),
            object : BaseResultObserver<BaseEntity>() {
                override fun onRequestComplete(result: BaseEntity?) {
                    dismissLoadDialog()
                    result?.let {
                        if (it.isReqSuccess) {
                            showToast(it.msg ?: "")

                            // 标记个人中心资料有更新
                            EventBus.getDefault().post(UpdateUserInfoEvent())

                            // 提交后清空参数
                            mUserParams.clear()
                            // 标记提交了个人资料
                            SPUtils.saveBoolean("isNeedShow", true)
                            finish()
                        }
                    }
                }
            })
    }

    companion object {
        /**
         * A null context does nothing. No extras are passed, because the screen loads its own data
         * in initData.
         */
        fun start(context: Context?) {
            context?.let {
                it.startActivity(Intent(it, PersonCenterActivity::class.java))
            }
        }
    }
}
