/*
 * Builds a post from text, up to nine pictures and an optional topic, then sends it to one of two
 * server endpoints. initData reads the launch extras: the marriage flag picks the endpoint name
 * kept in mHttpUrl, and it either fills zhmb for the template popup or loads topics into the
 * single-choice topic popup. Pictures pass from a permission check to the gallery picker, then
 * onActivityResult uploads each file and the picture adapter collects the returned image
 * addresses, which releaseDynamic reads back through getPicPath. A text watcher caps the content
 * at 200 characters and drives the publish button's selected state. A successful publish posts an
 * EventBus event and closes the screen.
 */
package com.obnelix.ui.dynamic.release

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hjq.permissions.XXPermissions
import com.obnelix.R
import com.obnelix.adapter.HotTopicChooseAdapter
import com.obnelix.adapter.ReleaseDynamicSelectPicAdapter
import com.obnelix.dialog.CommonDialog
import com.obnelix.event.ReleaseDynamicSucEvent
import com.obnelix.popup.TopicChoosePopup
import com.obnelix.popup.ZhengHunPop
import com.obnelix.provider.DynamicServiceProvider
import com.obnelix.provider.UserServiceProvider
import com.obnelix.ui.main.UploadFileEntity
import com.obnelix.ui.square.TopicsListEntity
import com.obnelix.utils.CacheDataUtils
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.base.activity.WebH5Activity
import com.obtalio.tbcommon.base.entity.BaseEntity
import com.obtalio.tbcommon.imageloader.selector.GlideEngine
import com.obtalio.tbcommon.net.BaseResultObserver
import java.util.HashMap
import me.jessyan.autosize.utils.AutoSizeUtils
import org.greenrobot.eventbus.EventBus

/**
 * 发布动态
 */
class ReleaseDynamicActivity : BaseActionBarActivity() {

    /**
     * Both launch helpers store the marriage flag under "isMarriage" for initData to read; with a
     * null context nothing is started.
     */
    companion object {
        /**
         * Calls that pass no topic resolve to this overload, so the intent has no "data" extra and
         * the topic stays open to choice.
         */
        fun start(context: Context?, isMarriage: Boolean = false) {
            context?.let {
                val intent = Intent(it, ReleaseDynamicActivity::class.java)
                intent.putExtra("isMarriage", isMarriage)
                it.startActivity(intent)
            }
        }

        /**
         * @param context
         * @param isMarriage 是否发布征婚动态
         * @param data     传入的话题
         */
        fun start(context: Context?, isMarriage: Boolean = false, data: TopicsListEntity?) {
            // The topic travels as a Serializable extra that initData reads back, and once it is
            // set the topic field no longer opens the popup.
            context?.let {
                val intent = Intent(it, ReleaseDynamicActivity::class.java)
                intent.putExtra("isMarriage", isMarriage)
                intent.putExtra("data", data)
                it.startActivity(intent)
            }
        }
    }


    override fun setContentLayoutId(): Int {
        return R.layout.activity_release_dynamic
    }

    //话题列表中转递过来的话题
    private var data: TopicsListEntity? = null
    /**
     * Set from the "isMarriage" extra; it decides the endpoint name and which layout parts are
     * shown.
     */
    private var hasMarriage: Boolean = false
    private var mSelectPicAdapter: ReleaseDynamicSelectPicAdapter? = null
    private var mTopicAdapter: HotTopicChooseAdapter? = null
    /**
     * Built in initView around mTopicAdapter and dismissed by that adapter's item click once a
     * topic is picked.
     */
    private var popup: TopicChoosePopup? = null
    /**
     * Endpoint name handed to releaseDynamicData, set in initData to "publishDynamic" or
     * "publishMarriageDynamic".
     */
    private var mHttpUrl = ""
    /**
     * Read by the copy-template click, which puts its text into the content box.
     */
    private val mContentBuffer = StringBuilder()
    /**
     * Template title mapped to template text, filled by addTemplateContentView and handed to
     * ZhengHunPop; a repeated title keeps the last text.
     */
    private var zhmb = HashMap<String, String>()

     //当前选中字符串话题
    private var topicId: String? = ""

    override fun initView(savedInstanceState: Bundle?) {
        createActionBar()
            .setTitleContent("")
            .setLeftImage(R.drawable.icon_come_back) {
                // The arrow goes through onBackPressed, so the prompt about unsent text applies
                // here as well.
                onBackPressed()
            }
        // Its selected state, set by the text watcher, drives the selector background and the text
        // colour.
        setRightTextContent("发布") {
            releaseDynamic()
        }
        getRightTextView().setBackgroundResource(R.drawable.selector_release_dynamic_submit2)
        getRightTextView()
            .setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.selecter_topic_choose
                )
            )

        // Sizes are converted from dp through AutoSizeUtils, giving 22.5 dp of horizontal and 7 dp
        // of vertical padding that scale with the screen.
        val horizontal = AutoSizeUtils.dp2px(this, 22.5f)
        val vertical = AutoSizeUtils.dp2px(this, 7f)
        getRightTextView().setPadding(horizontal, vertical, horizontal, vertical)


        // On click the item becomes the selected one, its name is shown in the topic field,
        // topicId takes getSelectId with null turned into an empty string, and the popup closes.
        mTopicAdapter = HotTopicChooseAdapter(HotTopicChooseAdapter.SINGLE_MODEL).apply {
            setOnItemClickListener { adapter, view, position ->
                this.setPos(position)
                findViewById<TextView>(R.id.mTvHuaTi).text = getItem(position).name
                topicId = getSelectId() ?: ""
                popup?.dismiss()
            }
        }

        findViewById<RecyclerView>(R.id.mRecyclerViewPic)?.layoutManager =
            GridLayoutManager(applicationContext, 3)
        // This callback switches between the grid and the standalone add button: with a count of 1
        // the grid hides and the add image shows, with a count of 2 the grid shows and the add
        // image hides.
        mSelectPicAdapter = ReleaseDynamicSelectPicAdapter {
            if (mSelectPicAdapter?.getDataCount()!! <= 1) {
                findViewById<RecyclerView>(R.id.mRecyclerViewPic).visibility = View.GONE
                findViewById<AppCompatImageView>(R.id.mIvAddImg).visibility = View.VISIBLE
            } else {
                findViewById<RecyclerView>(R.id.mRecyclerViewPic).visibility = View.VISIBLE
                findViewById<AppCompatImageView>(R.id.mIvAddImg).visibility = View.GONE
            }
        }.apply {
            findViewById<RecyclerView>(R.id.mRecyclerViewPic)?.adapter = this
            // Only an item whose string is empty starts the permission check; items that hold an
            // image address do nothing here.
            setOnItemClickListener { adapter, view, position ->
                val item = getItem(position)
                if (TextUtils.isEmpty(item)) checkPermission()
            }
        }

        popup = TopicChoosePopup(this, mTopicAdapter!!)
        // The box is filled only when it is blank after trimming, so text already typed is never
        // replaced.
        findViewById<TextView?>(R.id.mTvCopyTemplate)?.setOnClickListener {
            if (TextUtils.isEmpty(findViewById<AppCompatEditText>(R.id.mEtContent).text.toString()
                    .trim())
            ) {
                findViewById<AppCompatEditText>(R.id.mEtContent).setText(mContentBuffer.toString())
            }
        }
        // When a topic came in with the intent, data is set and the click does nothing, keeping
        // that topic fixed.
        findViewById<TextView>(R.id.mTvHuaTi).setOnClickListener {
            if (data == null) { //单独发布动态
                popup?.show()
            }
        }
        findViewById<AppCompatImageView>(R.id.mIvAddImg).setOnClickListener {
            checkPermission()
        }
        // Opens the posting rules page in the in-app web screen.
        findViewById<TextView?>(R.id.mTvGuiFan)?.setOnClickListener {
            WebH5Activity.start(
                this,
                "发布规范",
                "https://app.forum.example/webview-pages/norm.html"
            )
        }
        // The text chosen in the template popup replaces the whole content box.
        findViewById<LinearLayout>(R.id.mLayoutZH).setOnClickListener {
            ZhengHunPop(this, zhmb) {
                findViewById<AppCompatEditText>(R.id.mEtContent).setText(it)
            }.show()
        }
        findViewById<AppCompatEditText>(R.id.mEtContent).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Example: pasting until the length is 205 shows the toast, cuts the text to its first
            // 200 characters, puts the cursor at 200 and returns before the counter is updated.
            // The setText call fires this watcher again with length 200, and that pass writes
            // "200/200" and sets the button state.
            override fun afterTextChanged(s: Editable) {
                val length = s.length
                if (length > 200) {
                    showToast("不能超过200个字符")
                    findViewById<AppCompatEditText>(R.id.mEtContent).setText(
                        s.toString().subSequence(0, 200)
                    )
                    findViewById<AppCompatEditText>(R.id.mEtContent).setSelection(
                        200
                    )
                    return
                }
                findViewById<AppCompatTextView>(R.id.mTvCount).text =
                    "${s.length}/200"
                // Text made only of spaces still selects the button; releaseDynamic rejects it
                // after trimming.
                getRightTextView().isSelected = s.length > 0
            }
        })
    }

    override fun initData() {
        // Defaults to false, so a plain launch gives a normal post.
        hasMarriage = intent.getBooleanExtra("isMarriage", false)
        // A topic passed in sets topicId and the shown name before any topic list is loaded.
        if (intent.getSerializableExtra("data") != null) {
            data = intent.getSerializableExtra("data") as TopicsListEntity
            topicId = data?.id
            findViewById<TextView>(R.id.mTvHuaTi).text = data?.name
        }
        mHttpUrl = if (!hasMarriage) "publishDynamic" else "publishMarriageDynamic"
        // Marriage mode hides the template title, the copy button, the topic area and the rules
        // link, shows the template entry and takes templates from cached config; no topic list is
        // fetched.
        if (hasMarriage) {
            findViewById<FrameLayout>(R.id.mLayoutTemplateTitle).visibility = View.GONE
            findViewById<TextView>(R.id.mTvCopyTemplate).visibility = View.GONE

            findViewById<LinearLayout>(R.id.mLayoutZH).visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.mLayoutTopic).visibility = View.GONE
            findViewById<TextView>(R.id.mTvGuiFan).visibility = View.GONE
            addTemplateContentView()
        } else {
            // Normal mode also hides the template title and fetches topics for the popup.
            findViewById<FrameLayout>(R.id.mLayoutTemplateTitle).visibility = View.GONE
            getTopicListData()
        }
    }

    private fun getTopicListData() {
        showLoadDialog()
        requestHttpData("getTopicListData", getProvider(DynamicServiceProvider::class.java).getTopicListData(),
            object : BaseResultObserver<TopicsListEntity?>() {
                override fun onRequestComplete(result: TopicsListEntity?) {
                    // A null or failed result changes nothing, but the loading dialog closes
                    // either way. An empty list hides the topic area, while a null or non-empty
                    // list shows it.
                    if (result != null && result.isReqSuccess()) {
                        this@ReleaseDynamicActivity.mTopicAdapter?.setNewInstance(result.data)
                        if (result.data != null && result.data?.isEmpty()!!) {
                            findViewById<FrameLayout>(R.id.mLayoutTopic).visibility = View.GONE
                        } else {
                            findViewById<FrameLayout>(R.id.mLayoutTopic).visibility = View.VISIBLE
                        }
                    }
                    dismissLoadDialog()
                }
            }
        )
    }

    /**
     * The picker opens only when every requested permission is granted; a partial grant does
     * nothing.
     */
    private fun checkPermission() {
        XXPermissions.with(this)
            .permission(
                arrayOf(
                    "android.permission.MANAGE_EXTERNAL_STORAGE",
                    "android.permission.CAMERA"
                )
            )
            .request { _, all ->
                if (all) {
                    selectPicture()
                }
            }
    }

    private fun selectPicture() {
        // Slots left out of nine: with an adapter count of 4, at most 5 more pictures can be
        // picked.
        val maxSelectNum = 9 - (mSelectPicAdapter?.getDataCount() ?: 0)
        // Images only, multi-select with a camera option, JPEG output and compression enabled,
        // returned through onActivityResult under CHOOSE_REQUEST.
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .imageEngine(GlideEngine.createGlideEngine())
            .minSelectNum(1)
            .maxSelectNum(maxSelectNum)
            .imageSpanCount(4)
            .selectionMode(PictureConfig.MULTIPLE)
            .isCamera(true)
            .imageFormat(".jpeg")
            .isCompress(true)
            .minimumCompressSize(100)
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks and other request codes are ignored.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> { //图片选择
                    val selectList: List<LocalMedia>? = PictureSelector.obtainMultipleResult(data)
                    if (selectList == null || selectList.isEmpty()) {
                        return
                    }
                    // Each picked file is uploaded on its own, using the compressed copy when
                    // compression ran and the original path otherwise.
                    for (media in selectList) {
                        if (media.isCompressed) {
                            uploadPic(media.compressPath)
                        } else {
                            uploadPic(media.path)
                        }
                    }
                }
            }
        }
    }

    private fun uploadPic(path: String) {
        showLoadDialog()
        // One tag per picture: a request with the same tag cancels the one before it, and several
        // pictures picked together upload at once.
        requestHttpData("uploadPic$path", getProvider(UserServiceProvider::class.java).uploadFile("1", path),
            object : BaseResultObserver<UploadFileEntity?>() {
                // On success the returned image address is appended to the adapter; a count of 0
                // shows the add button and any higher count shows the grid.
                override fun onRequestComplete(result: UploadFileEntity?) {
                    result?.let {
                        if (it.isReqSuccess()) {
                            result.data?.apply {
                                mSelectPicAdapter?.addPic(image)
                                if (mSelectPicAdapter?.getDataCount()!! <= 0) {
                                    findViewById<RecyclerView>(R.id.mRecyclerViewPic).visibility = View.GONE
                                    findViewById<AppCompatImageView>(R.id.mIvAddImg).visibility = View.VISIBLE
                                } else {
                                    findViewById<RecyclerView>(R.id.mRecyclerViewPic).visibility = View.VISIBLE
                                    findViewById<AppCompatImageView>(R.id.mIvAddImg).visibility = View.GONE
                                }
                            }
                        }
                    }
                    // Each upload opens the loading dialog and each completion closes it, whatever
                    // the outcome.
                    dismissLoadDialog()
                }
            }
        )
    }

    private fun releaseDynamic() {
        val content = findViewById<AppCompatEditText>(R.id.mEtContent).text.toString()
            .trim()
        // Blank or whitespace-only content stops here with a toast and no request.
        if (TextUtils.isEmpty(content)) {
            showToast("请输入内容")
            return
        }
        showLoadDialog()
        val picPath = mSelectPicAdapter?.getPicPath() ?: ""
        // Type "1" marks a post whose picture path is empty and "2" one with pictures; for
        // example, no uploads gives "1".
        val type = if (TextUtils.isEmpty(picPath)) "1" else "2"
        requestHttpData("releaseDynamic", getProvider(DynamicServiceProvider::class.java)
            .releaseDynamicData(mHttpUrl, picPath, content, topicId, type),
            object : BaseResultObserver<BaseEntity?>(false, false) {
                override fun onRequestComplete(result: BaseEntity?) {
                    this@ReleaseDynamicActivity.dismissLoadDialog()
                    // On success the server message, or a default text, is shown, an EventBus
                    // event tells listeners a post was made, and the screen closes. On failure the
                    // screen stays open and shows the server message.
                    if (result != null && result.isReqSuccess()) {
                        this@ReleaseDynamicActivity.showToast(result.msg ?: "发布成功")
                        EventBus.getDefault().post(ReleaseDynamicSucEvent())
                        finish()
                    } else {
                        this@ReleaseDynamicActivity.showToast(result?.msg)
                    }
                }
            }
        )
    }

    private fun addTemplateContentView() {
        // Missing config or a missing template list leaves zhmb unchanged.
        val configEntityData = CacheDataUtils.appConfigEntityData
        configEntityData?.let {
            it.zhzyTemplate?.let {
                // Each template entry is copied into zhmb, key as title and value as text.
                for (entity in it) {
                    val title = entity.key
                    val content = entity.value
                    zhmb[title] = content
                }
            }
        }
    }

    override fun onBackPressed() {
        // With trimmed text present, back press asks first: discard closes the screen, publish
        // runs releaseDynamic, which closes it only after a successful response.
        if (!TextUtils.isEmpty(findViewById<AppCompatEditText>(R.id.mEtContent).text.toString()
                .trim())
        ) {
            CommonDialog(this)
                .setMessage("是否发布该内容？")
                .setLeftBtn("丢弃") { dialog: CommonDialog ->
                    dialog.dismiss()
                    finish()
                }
                .setRightBtn("发布") { dialog: CommonDialog ->
                    dialog.dismiss()
                    releaseDynamic()
                }.show()
            return
        }
        // Blank content leaves with the normal back behaviour and no prompt.
        super.onBackPressed()
    }
}
