/*
 * Lets the user fill in a template of marriage-profile fields, attach images to each field and
 * publish the result. initData shows a loading view and fetches app config, whose zhzyTemplate
 * list becomes the adapter's items. Tapping an item's add-image slot stores that position in
 * imgPos, works out how many images it can still take, asks for camera and storage permission and
 * opens the gallery. onActivityResult uploads each picked file with its own request, and each
 * returned image is appended to the item at imgPos. Save, or choosing to publish when leaving with
 * text entered, sends the adapter's input content; on success the screen posts
 * ReleaseDynamicSucEvent and closes.
 */
package com.obnelix.ui.dynamic.release

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.hjq.permissions.XXPermissions
import com.obnelix.R
import com.obnelix.adapter.DynamicMarriageAdapter
import com.obnelix.dialog.CommonDialog
import com.obnelix.event.ReleaseDynamicSucEvent
import com.obnelix.provider.DynamicServiceProvider
import com.obnelix.provider.UserServiceProvider
import com.obnelix.ui.main.AppConfigEntity
import com.obnelix.ui.main.UploadFileEntity
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.base.entity.BaseEntity
import com.obtalio.tbcommon.imageloader.selector.GlideEngine
import com.obtalio.tbcommon.net.BaseResultObserver
import org.greenrobot.eventbus.EventBus

/**
 * 发布婚恋资料
 */
class ReleaseDynamicMarriageActivity : BaseActionBarActivity() {

    companion object {
        fun start(context: Context?) {
            context?.let {
                val intent = Intent(it, ReleaseDynamicMarriageActivity::class.java)
                it.startActivity(intent)
            }
        }
    }

    /**
     * Position of the item whose add-image slot was tapped last, or -1 before any tap; upload
     * callbacks read it when each response arrives, not when the upload starts.
     */
    private var imgPos = -1
    private var dynamicMarriageAdapter: DynamicMarriageAdapter? = null

    override fun setContentLayoutId() = R.layout.activity_release_dynamic2
    override fun initView(savedInstanceState: Bundle?) {
        createActionBar()
            .setTitleContent("发布资料")
            .setLeftImage(R.drawable.icon_come_back) {
                onBackPressed()
            }
        findViewById<TextView>(R.id.mTvSave)
            .setOnClickListener {
                releaseDynamic()
            }
        dynamicMarriageAdapter = DynamicMarriageAdapter().also {
            it.setOnAddImageListener(object : DynamicMarriageAdapter.OnAddImageListener {
                override fun onClick(pos: Int) {
                    imgPos = pos
                    val item = dynamicMarriageAdapter?.getItem(pos)
                    // The double-bang throws if the item or its limit is null; remaining slots are
                    // limit minus images held, so a limit of 6 with 2 images lets 4 more be
                    // picked.
                    val limit = item?.limit!!
                    val count = item.images?.size ?: 0
                    val maxCount = limit - count
                    checkPermission(maxCount)
                }
            })
        }
        findViewById<RecyclerView>(R.id.mRecyclerView)
            .setAdapter(dynamicMarriageAdapter)
        findViewById<TextView>(R.id.mTvSave).isSelected = true
    }

    override fun initData() {
        showLoadView()
        getAppConfigData()
    }

    private fun checkPermission(maxCount: Int) {
        val permissions = arrayOf(
            "android.permission.MANAGE_EXTERNAL_STORAGE",
            "android.permission.CAMERA"
        )
        // The gallery opens only when every requested permission is granted; if any is denied the
        // callback does nothing and nothing is shown.
        XXPermissions.with(this)
            .permission(permissions)
            .request { _, all ->
                if (all) {
                    selectPicture(maxCount)
                }
            }
    }

    /**
     * 选择图片
     */
    private fun selectPicture(maxCount: Int) {
        // The request code CHOOSE_REQUEST must match the check in onActivityResult, or picked
        // images are ignored.
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .imageEngine(GlideEngine.createGlideEngine())
            .minSelectNum(1)
            .maxSelectNum(maxCount)
            .imageSpanCount(4)
            // 多选
            .selectionMode(2)
            .isCamera(true)
            .imageFormat(".jpeg")
            .isCompress(true)
            .minimumCompressSize(100)
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results with any other request code, or a cancelled pick, are ignored here after the
        // base class has seen them.
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            val list = PictureSelector.obtainMultipleResult(data)
            if (list.isNullOrEmpty()) return
            list.forEach {
                // The compressed file is uploaded when compression produced one, otherwise the
                // original path is used.
                if (it.isCompressed) {
                    uploadPic(it.compressPath)
                } else {
                    uploadPic(it.path)
                }
            }
        }
    }

    private fun uploadPic(path: String) {
        showLoadDialog()
        requestHttpData("uploadPic",
            getProvider(UserServiceProvider::class.java).uploadFile("1", path),
            object : BaseResultObserver<UploadFileEntity>() {
                override fun onRequestComplete(result: UploadFileEntity?) {
                    // A failed or empty upload adds nothing, but the loading dialog is still
                    // dismissed.
                    if (result?.isReqSuccess() == true && result.data != null) {
                        // The item's image list is changed in place, so only that row is redrawn
                        // rather than the whole list.
                        dynamicMarriageAdapter?.getItem(imgPos)?.images?.add(result.data?.image)
                        dynamicMarriageAdapter?.notifyItemChanged(imgPos)
                    }
                    dismissLoadDialog()
                }
            })
    }

    private fun releaseDynamic() {
        val inputContent = dynamicMarriageAdapter?.getInputContent()
        // Nothing is sent and no message is shown when the content is null or its string form is
        // empty.
        if (inputContent != null && !TextUtils.isEmpty(inputContent.toString())) {
            showLoadDialog()
            requestHttpData("releaseDynamic",
                getProvider(DynamicServiceProvider::class.java).releaseDynamicMarriage(inputContent),
                object : BaseResultObserver<BaseEntity>() {
                    override fun onRequestComplete(result: BaseEntity?) {
                        dismissLoadDialog()
                        if (result?.isReqSuccess() == true) {
                            // The server message is preferred, with a default text when it is
                            // null.
                            showToast(result.msg ?: "发布成功")
                            // The event is posted before finish so EventBus subscribers hear of
                            // the new post while this screen closes.
                            EventBus.getDefault().post(ReleaseDynamicSucEvent())
                            finish()
                        } else {
                            showToast(result?.msg)
                        }
                    }
                })
        }
    }

    private fun getAppConfigData() {
        requestHttpData("getAppConfigData",
            getProvider(UserServiceProvider::class.java).getAppConfigData(),
            object : BaseResultObserver<AppConfigEntity>() {
                override fun onRequestComplete(result: AppConfigEntity?) {
                    // The content view replaces the loading view on any response, but the adapter
                    // is filled only on success.
                    showContentView()
                    if (result?.isReqSuccess() == true) {
                        val data = result.data
                        val marriageData = data.zhzyTemplate
                        dynamicMarriageAdapter?.setNewInstance(marriageData)
                    }
                }
            })
    }

    override fun onBackPressed() {
        // With text entered, a dialog offers to discard, which closes at once, or to publish,
        // which calls releaseDynamic and so closes only if the request succeeds.
        if (!TextUtils.isEmpty(dynamicMarriageAdapter?.getInputContent().toString())) {
            // 弹窗
            CommonDialog(this).apply {
                setMessage("是否发布该内容？")
                setLeftBtn("丢弃") {
                    it.dismiss()
                    finish()
                }
                setRightBtn("发布") {
                    it.dismiss()
                    releaseDynamic()
                }
            }.show()
        } else {
            super.onBackPressed()
        }
    }
}
