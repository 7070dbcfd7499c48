/*
 * Shows a read-only preview of the user's profile. Values come from a map passed in the launching
 * intent, and each key missing from that map falls back to the cached user info. initData reads
 * both sources and fills the header (avatar, nickname, sex, badges and voice). It then builds a
 * list of tag strings for a flexbox RecyclerView and passes an avatar-first photo list to
 * showPhoto, which shows up to three image slots. start is the entry point and puts the map under
 * the "map" extra that initData reads.
 */
package com.obnelix.ui.mine.user.edit

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.obnelix.R
import com.obnelix.adapter.HomeUserTagAdapter
import com.obnelix.utils.CacheDataUtils
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.imageloader.loader.ImageLoader
import com.obtalio.tbcommon.imageloader.okhttp.GlideApp
import kotlinx.android.synthetic.main.activity_user_info_perview.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.LinkedList

class UserInfoPerviewActivity : BaseActionBarActivity() {
    
    /**
     * Profile values keyed by field name. It is replaced in initData by the intent's "map" extra,
     * and any key present here overrides the cached value even when that value is empty.
     */
    private var mUserParamsInfo: HashMap<String, Any> = hashMapOf()
    
    override fun initView(savedInstanceState: Bundle?) {
        createActionBar()
            .setTitleContent("预览")
            .setLeftBack()
        // Hides the system navigation bar for this screen only, through the insets controller of
        // rootView; nothing is done if no controller is returned.
        ViewCompat.getWindowInsetsController(rootView)?.hide(WindowInsetsCompat.Type.navigationBars())
    }
    
    @SuppressLint("SetTextI18n")
    override fun initData() {
        // The cast assumes start put a HashMap under "map". The cache is read next so that each
        // field can fall back to it.
        mUserParamsInfo = intent?.getSerializableExtra("map") as HashMap<String, Any>
        // 缓存的用户信息
        val userInfo = CacheDataUtils.getUserInfoData()
        
        // 头像显示
        val avatar = if (mUserParamsInfo.containsKey("avatar")) {
            mUserParamsInfo["avatar"] as String
        } else {
            userInfo?.avatar
        }
        
        ImageLoader.with(this)
            .setNetworkUrl(avatar)
            .setScaleMode(1)
            .into(mIvPic)
        
        // The ID badge row shows only when identity_status is exactly "1"; a null userInfo
        // compares unequal, so the row is hidden.
        mLayoutIDAuth.setVisibility(if (userInfo?.identity_status.equals("1")) View.VISIBLE else View.GONE)
        mIvIdAuth.setImageResource(if (userInfo?.identity_status.equals("1")) R.drawable.ic_home_user_1 else R.drawable.ic_home_user_2)
        
        // An empty id stands for no premium category; it both skips filling the title and icon and
        // hides the job row below.
        val jobAuthId = userInfo?.premium_category?.id ?: ""
        
        if (!TextUtils.isEmpty(jobAuthId)) {
            mTvJobAuth.text = userInfo?.premium_category?.title
            GlideApp.with(this).load(userInfo?.premium_category?.icon_selected).into(mIvPremiumCategory)
        }
        
        mLayoutJobAuth.setVisibility(if (!TextUtils.isEmpty(jobAuthId)) View.VISIBLE else View.GONE)
        
        
        // 昵称
        val userName = if (mUserParamsInfo.containsKey("nickname")) {
            mUserParamsInfo["nickname"] as String?
        } else {
            userInfo?.nickname
        }
        
        mTvNickname.text = userName
        mIvSex.setImageResource(if (userInfo?.sex.equals("1")) R.mipmap.icon_nan_sex else R.mipmap.icon_nv_sex)
        
        // 语音介绍和时长
        val voiceUrl = if (mUserParamsInfo.containsKey("voice_introduction")) {
            mUserParamsInfo["voice_introduction"] as String
        } else {
            userInfo?.voice_introduction
        }
        
        val voiceTime = if (mUserParamsInfo.containsKey("voice_introduction_time")) {
            mUserParamsInfo["voice_introduction_time"] as String
        } else {
            userInfo?.voice_introduction_time.toString()
        }
        // An empty or null URL hides the voice view; otherwise the view receives the URL and
        // duration string together.
        if (TextUtils.isEmpty(voiceUrl)) {
            mTvVoice.setVisibility(View.GONE)
        } else {
            mTvVoice.setVisibility(View.VISIBLE)
            mTvVoice.setVoicePathAndTime(voiceUrl, voiceTime)
        }
        
        // Tags are added in a fixed order (age, address, education, income), and each is skipped
        // when its source string is empty.
        val items = arrayListOf<String>()
        
        // 年龄
        val birthday = if (mUserParamsInfo.containsKey("birthday")) {
            // If the cache has no birthday, the value falls back to an empty string, so no age
            // tag is added.
            mUserParamsInfo["birthday"] as String
        } else {
            userInfo?.birthday?.toString() ?: ""
        }
        
        if (!TextUtils.isEmpty(birthday)) {
            // The age tag is the year difference from getAge followed by "岁"; an unparsable
            // birthday gives "0岁".
            items.add(getAge(birthday) + "岁")
        }
        
        // 居住地
        val address = if (mUserParamsInfo.containsKey("province_name")) {
            mUserParamsInfo["province_name"] as String
        } else {
            userInfo?.address_text?.toString() ?: ""
        }
        
        if (!TextUtils.isEmpty(address)) {
            items.add(address)
        }
        
        // 学历
        val education = if (mUserParamsInfo.containsKey("education_name")) {
            mUserParamsInfo["education_name"] as String
        } else {
            userInfo?.education_name?.toString() ?: ""
        }
        
        if (!TextUtils.isEmpty(education)) {
            items.add(education)
        }
        
        // 年收入
        val income = if (mUserParamsInfo.containsKey("salary_name")) {
            mUserParamsInfo["salary_name"] as String
        } else {
            userInfo?.salary?.toString() ?: ""
        }
        
        if (!TextUtils.isEmpty(income)) {
            // The income value gets a "年收入" prefix, so "10-20万" becomes "年收入10-20万".
            items.add("年收入$income")
        }
        
        val tagAdapter = HomeUserTagAdapter(this, items)
        val flexboxLayoutManager = FlexboxLayoutManager(this)
        // 设置换行
        flexboxLayoutManager.flexWrap = FlexWrap.WRAP
        // 设置rv的布局
        rvUserTag.layoutManager = flexboxLayoutManager
        // 设置rv的adapter
        rvUserTag.adapter = tagAdapter
        
        // 签名
        val signName = if (mUserParamsInfo.containsKey("introduction")) {
            mUserParamsInfo["introduction"] as String
        } else {
            userInfo?.introduction?.toString() ?: ""
        }
        // The introduction text, or an empty string, is written into mTvEducation.
        mTvEducation.text = signName
        
        // 照片flows
        val list = LinkedList<UpdateAlbumsEntity>()
        // A photo list in the map is used as given; cached albums are used only when the key is
        // absent, each rebuilt with id "0" and its image.
        if (mUserParamsInfo.containsKey("photo_albums")) {
            val photoItems = mUserParamsInfo["photo_albums"] as ArrayList<UpdateAlbumsEntity>
            if (photoItems.isNotEmpty()) {
                list.addAll(photoItems)
            }
        } else {
            val hasPhoto = userInfo?.photo_albums?.isNotEmpty() == true
            if (hasPhoto) {
                userInfo?.photo_albums?.forEach {
                    list.add(UpdateAlbumsEntity("0", it.image))
                }
            }
        }
        
        // The avatar is always put first, so the list handed to showPhoto holds at least one
        // entry. For example, two cached photos give three entries.
        list.addFirst(UpdateAlbumsEntity("0", avatar))
        
        showPhoto(list)
    }
    
    /**
     * Subtracts the birth year from the current year and ignores month and day. The birthday must
     * match "yyyy-MM-dd"; any parse failure returns "0".
     */
    private fun getAge(birthday: String): String {
        try {
            val c: Calendar = Calendar.getInstance()
            // 得到现在年份
            val yearNow: Int = c.get(Calendar.YEAR)
            // 换成Java中的Date类，准备进行比较
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            // Parsing happens before c.time is changed, so a bad string leaves nothing half-set
            // and goes straight to the catch.
            val birthDayDate: Date = sdf.parse(birthday) as Date
            // 用calendar将birthDayDate的时间取出来放在cal中，也就是出生日期
            c.time = birthDayDate
            val yearBirth: Int = c.get(Calendar.YEAR)
            val age = yearNow - yearBirth
            return age.toString()
        } catch (e: Exception) {
            return "0"
        }
    }
    
    @SuppressLint("SetTextI18n")
    private fun showPhoto(item: LinkedList<UpdateAlbumsEntity>) {
        // The branch is chosen by list size. One entry shows slot 1; two show slots 1 and 2; three
        // or more show all three slots with the first three images. Any extra entries are not
        // shown.
        when (item.size) {
            1 -> {
                rl1.setVisibility(View.VISIBLE)
                rl2.setVisibility(View.GONE)
                rl3.setVisibility(View.GONE)
                // Only v1 is set here; v2 and v3 keep the visibility the layout gave them.
                v1.visibility = View.VISIBLE
                ImageLoader.with(this)
                    .setNetworkUrl(item[0].image)
                    .into(mIv1)
            }
            2 -> {
                rl1.setVisibility(View.VISIBLE)
                rl2.setVisibility(View.VISIBLE)
                rl3.setVisibility(View.GONE)
                v1.setVisibility(View.VISIBLE)
                v2.setVisibility(View.GONE)
                ImageLoader.with(this)
                    .setNetworkUrl(item[0].image)
                    .into(mIv1)
                ImageLoader.with(this)
                    .setNetworkUrl(item[1].image)
                    .into(mIv2)
            }
            else -> {
                rl1.setVisibility(View.VISIBLE)
                rl2.setVisibility(View.VISIBLE)
                rl3.setVisibility(View.VISIBLE)
                v1.setVisibility(View.VISIBLE)
                v2.setVisibility(View.GONE)
                v3.setVisibility(View.GONE)
                ImageLoader.with(this)
                    .setNetworkUrl(item[0].image)
                    .into(mIv1)
                
                ImageLoader.with(this)
                    .setNetworkUrl(item[1].image)
                    .into(mIv2)
                
                ImageLoader.with(this)
                    .setNetworkUrl(item[2].image)
                    .into(mIv3)
            }
        }
    }
    
    /**
     * Hides all three v overlay views at once.
     */
    private fun clearV() {
        v1.setVisibility(View.GONE)
        v2.setVisibility(View.GONE)
        v3.setVisibility(View.GONE)
    }
    
    /**
     * The layout whose views the synthetic imports bind as mIvPic, rvUserTag, rl1 and the others.
     */
    override fun setContentLayoutId(): Int {
        return R.layout.activity_user_info_perview
    }
    
    companion object {
        /**
         * A null context does nothing. The map travels as a Serializable extra under "map", the
         * same key initData reads.
         */
        fun start(context: Context?, map: HashMap<String, Any>) {
            context?.let {
                val intent = Intent(context, UserInfoPerviewActivity::class.java)
                intent.putExtra("map", map)
                context.startActivity(intent)
            }
        }
    }
}
