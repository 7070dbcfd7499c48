/*
 * Edits one free-text profile section chosen by the "type" argument ("1" self-introduction plus
 * expected wedding time, "2" views on love, "3" hobbies) and returns the edited values through
 * getInfo. initView fills the text from the passed "map" first, then from the user's pending
 * review value, then from the saved value. initData loads templates, and changeMuBan shows one of
 * them at random. Each text change and each wedding-time pick tells the CallBack whether the
 * trimmed content reaches 30 counted characters.
 */
package com.obnelix.ui.mine.user.edit

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import androidx.core.content.ContextCompat
import com.obnelix.R
import com.obnelix.listener.OnMultiClickListener
import com.obnelix.popup.SelectFilterWheelPopup
import com.obnelix.provider.UserServiceProvider
import com.obnelix.ui.mine.UserMuBanEntity
import com.obnelix.utils.CacheDataUtils
import com.obnelix.utils.CountCharacter
import com.obtalio.tbcommon.base.activity.BaseActivity
import com.obtalio.tbcommon.base.fragment.BaseFragment
import com.obtalio.tbcommon.net.BaseResultObserver
import kotlinx.android.synthetic.main.fragment_dubai.*
import java.util.Random

/**
 * @Description: 独白
 */
class DuBaiFragment : BaseFragment() {
    /**
     * Set from the arguments in initView and read by getInfo and changeMuBan; any value other than
     * "1", "2" or "3" leaves the editor unfilled and makes getInfo return an empty map.
     */
    private var type: String? = ""

    /**
     * Stays null until getMuBan succeeds, so changeMuBan returns early before then.
     */
    private var muBanEntity: UserMuBanEntity? = null

    /**
     * Null means the wedding-time options have not been fetched; once set, clicks on the time row
     * reuse it without another request.
     */
    private var mWeedingList: MutableList<String>? = null

    private var callBack: CallBack? = null

    //随机选择模板选中位置
    private var selPos = -1

    /**
     * Assigned only when arguments are present; if the fragment is created without getInstance,
     * any later access throws UninitializedPropertyAccessException.
     */
    private lateinit var mUserParams: HashMap<String,String>

    override fun initView(savedInstanceState: Bundle?) {
        val bundle = arguments
        bundle?.let {
            mUserParams = it.getSerializable("map") as HashMap<String, String>
            val userInfo = CacheDataUtils.getUserInfoData()
            // The also block stores the type before branching, so getInfo and changeMuBan see the
            // same value.
            when (it.getString("type").also {type = it }) {
                //自我介绍
                "1" -> {
                    mEtAbout.hint = "一篇详细的自我介绍能让更多有心人发现你的闪光点哦~"
                    mLayoutDuBaiTime.visibility = View.VISIBLE
                    mLayoutHyH.visibility = View.VISIBLE
                    if (mUserParams.containsKey("introduction")){
                        val introduction = mUserParams["introduction"]
                        introduction?.let {
                            mEtAbout.setText(it)
                        }
                    }else{
                        // If the map has no entry, a non-empty pending review value wins over the
                        // saved one, e.g. review "A", saved "B" gives "A"; review empty, saved "B"
                        // gives "B".
                        val any = if (TextUtils.isEmpty(userInfo?.review_info?.introduction)) {
                            userInfo?.introduction
                        } else {
                            userInfo?.review_info?.introduction
                        }
                        mEtAbout.setText(any)
                    }
                    if (mUserParams.containsKey("expect_wedding")) {
                        val expect_wedding = mUserParams["expect_wedding"]
                        expect_wedding?.let {
                            mTvDubaiTime.text = it
                        }
                    } else {
                        mTvDubaiTime.text = if (TextUtils.isEmpty(userInfo?.review_info?.expect_wedding)) {
                            userInfo?.expect_wedding
                        } else {
                            userInfo?.review_info?.expect_wedding
                        }
                    }
                    // Preloads the wedding-time list without opening the popup, so the first click
                    // can show it at once.
                    getShapeListData(false)
                }
                //感情观
                "2" -> {
                    mEtAbout.hint = "你所期待的爱情是什么样的呢？描述一下叭…"
                    mLayoutDuBaiTime.visibility = View.GONE
                    mLayoutHyH.visibility = View.VISIBLE
                    if (mUserParams.containsKey("feeling")) {
                        val feeling = mUserParams["feeling"]
                        feeling?.let {
                            mEtAbout.setText(it)
                        }
                    } else {
                        val any = if (TextUtils.isEmpty(userInfo?.review_info?.feeling)) {
                            userInfo?.feeling
                        } else {
                            userInfo?.review_info?.feeling
                        }
                        mEtAbout.setText(any)
                    }
                }
                //爱好
                "3" -> {
                    mEtAbout.hint = "你所期待的爱情是什么样的呢？描述一下叭…"
                    mLayoutHyH.visibility = View.GONE
                    mLayoutDuBaiTime.visibility = View.GONE
                    if (mUserParams.containsKey("favorite")) {
                        val feeling = mUserParams["favorite"]
                        feeling?.let {
                            mEtAbout.setText(it)
                        }
                    } else {
                        val any = if (TextUtils.isEmpty(userInfo?.review_info?.favorite)) {
                            userInfo?.favorite
                        } else {
                            userInfo?.review_info?.favorite
                        }
                        mEtAbout.setText(any)
                    }
                }
                else -> {}
            }
        }
        mLayoutDuBaiTime.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View) {
                // If the preload failed, the list is still null and this click requests it again,
                // opening the popup on success.
                if(mWeedingList==null){
                    getShapeListData(true)
                }else{
                    showShapePopup()
                }
            }
        })

        mEtAbout.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                // The count is taken on trimmed text, so leading or trailing spaces never reach
                // the 30 threshold.
                val contentCount = CountCharacter.getContentCount(s.trim().toString())
                showCount(contentCount)
                callBack?.isClick(contentCount >= 30)
            }

        })

        // The prefilled text was set before the watcher was added, so the counter is shown here by
        // hand; the callback is not told about the prefilled length.
        showCount(CountCharacter.getContentCount(mEtAbout.text.toString().trim()))

        mLayoutHyH.setOnClickListener(object :OnMultiClickListener(){
            override fun onMultiClick(v: View) {
                changeMuBan()
            }
        })
    }

    override fun initData() {
        getMuBan()
    }

    /** Below 30 the counter shows "/30" in red; at 30 or more it shows "/500". */
    private fun showCount(contentCount: Int) {
        // For example, 12 shows "12/30" in red and 45 shows "45/500" in the muted color; context!!
        // requires the fragment to be attached.
        if (contentCount < 30) {
            mTvCount?.text = "$contentCount/30"
            mTvCount.setTextColor(ContextCompat.getColor(context!!, R.color.color_ff3333))
        } else {
            mTvCount?.text = "$contentCount/500"
            mTvCount.setTextColor(ContextCompat.getColor(context!!, R.color.color_191b20_40))
        }
    }

    /**
     * Reads the current view contents, so it must be called after initView; type "1" yields both
     * expect_wedding and introduction, and the other types yield one key.
     */
    fun getInfo(): HashMap<String, String> {
        val trim = mEtAbout.text.toString().trim()
        val map = HashMap<String, String>()
        when (type) {
            "1" -> {
                val dubaiTime = mTvDubaiTime.text.toString().trim()
                map["expect_wedding"] = dubaiTime
                map["introduction"] = trim
            }
            "2" -> {
                map["feeling"] = trim
            }
            "3" -> {
                map["favorite"] = trim
            }
        }
        return map
    }

    /**
     * 独白、感情观、爱好模板
     */
    private fun getMuBan() {
        // On success it stores the templates and shows one right away; on failure the template
        // text is left unchanged and later changeMuBan calls do nothing.
        requestHttpData(
            "getMuBan",
            getProvider(UserServiceProvider::class.java).getMuBanData(),
            object : BaseResultObserver<UserMuBanEntity?>() {
                override fun onRequestComplete(result: UserMuBanEntity?) {
                    if (result?.isReqSuccess()==true){
                        muBanEntity = result?.data ?: return
                        changeMuBan()
                    }
                }
            }
        )
    }

    /**
     * 随机换
     */
    private fun changeMuBan() {
        // 模板尚未加载时不做处理
        val list: MutableList<UserMuBanEntity.Info> = when (type) {
            "1" -> {
                muBanEntity?.intro ?: return
            }
            "2" -> {
                muBanEntity?.feeling ?: return
            }
            "3" -> {
                muBanEntity?.favorite ?: return
            }
            else -> {
                mutableListOf()
            }
        }
        // Empty gives -1 and leaves the text unchanged, one template always gives index 0, and
        // more than one gives an index different from the last. For example, after index 2 of 3,
        // the result is 0 or 1.
        if (list.isEmpty()) {
            selPos = -1
        } else if (list.size > 1) {
            selPos = getRandm(selPos, list)
        } else {
            selPos = 0
        }
        if (selPos >= 0) {
            mTvMb.text = list[selPos].content
        }
    }

    /**
     * Draws a random index and calls itself again while the draw equals pos. A pos of -1 accepts
     * any draw. The caller only calls it with more than one item, because with a single item and
     * pos 0 it would never stop.
     */
    private fun getRandm(pos: Int, list: List<UserMuBanEntity.Info>?): Int {
        val nextInt = list?.let { Random().nextInt(it.size) }
        val i: Int
        if (nextInt != null) {
            i = if (pos == nextInt) {
                getRandm(pos, list)
            } else {
                nextInt
            }
        }else{
            throw NullPointerException()
        }
        return i
     }

    /**
     * Dismisses the loading dialog on every completion. The popup opens only when isShow is true
     * and the request succeeds; a null data field keeps the previous list.
     */
    private fun getShapeListData(isShow:Boolean) {
        requestHttpData(
                "getEducationListData",
                getProvider(UserServiceProvider::class.java).getWeddingDateList(),
                object : BaseResultObserver<ShapeEntity?>() {
                    override fun onRequestComplete(result: ShapeEntity?) {
                        dismissLoadDialog()
                        if (result?.isReqSuccess() == true) {
                            result.data?.let { data ->
                                val listOf = mutableListOf<String>()
                                // The data is copied into a new mutable list, which is then
                                // cached.
                                listOf.addAll(data)
                                mWeedingList = listOf
                            }
                            if(isShow){
                                showShapePopup()
                            }
                        }
                    }
                }
        )
    }


    private fun showShapePopup() {
        // Returns without a popup when the options are missing or empty.
        if (mWeedingList.isNullOrEmpty())return
        // Requires the host activity to be a BaseActivity; the lambda receives the picked option
        // or null.
        SelectFilterWheelPopup(activity as BaseActivity, "", "", mWeedingList as MutableList, false) {
            if (it != null) {
                mTvDubaiTime.text = it
                // The pick is also written into mUserParams, so a later initView prefers it over
                // the user's stored values.
                mUserParams["expect_wedding"] = it

                // The content length is unchanged, but the callback is told again so the caller
                // can re-check its state after a pick.
                callBack?.let {
                    // Reports the same 30-character threshold as the text watcher.
                    it.isClick(CountCharacter.getContentCount(mEtAbout.text.toString().trim()) >= 30) }
            }
        }.show()
    }

    companion object {
        /**
         * Stores the type and map under the keys initView reads back; a fragment built any other
         * way has no arguments.
         */
        fun getInstance(type: String,map: HashMap<String,String>): DuBaiFragment {
            val bundle = Bundle()
            bundle.putString("type", type)
            bundle.putSerializable("map", map)
            val fragment = DuBaiFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * isClick receives true when the trimmed content has at least 30 counted characters.
     */
    interface CallBack {
        fun isClick(isClick: Boolean)
    }

    fun setCallBack(callBack: CallBack) {
        this.callBack = callBack
    }

    override fun setContentLayoutId(): Int = R.layout.fragment_dubai

}
