/*
 * Shows a full-width dialog that previews the avatar image at path and lets the user take a photo
 * or pick one from the album through PictureSelector. Each choice launches PictureSelector for a
 * result on the hosting activity and closes the dialog at once. The chosen or cropped image
 * therefore goes to that activity's result handling, not to this class.
 */
package com.obnelix.dialog

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import com.obnelix.R
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.engine.ImageEngine
import com.obtalio.tbcommon.imageloader.loader.ImageLoader
import com.obtalio.tbcommon.imageloader.selector.GlideEngine
import java.io.File

/**
 * 选择头像弹窗
 */
class SelectAvatarPictureDialog constructor(
    private val activity: Activity,
    private val path: String
) :
    Dialog(activity, R.style.CommonDialogStyle) {

    /**
     * The content view is set before the window attributes are changed. Back presses and outside
     * touches are disabled, so the dialog closes only through the close icon or one of the two
     * options.
     */
    init {
        initView()
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        // The attributes are read, edited and written back. If the dialog has no window, the
        // null-aware calls skip all three steps.
        val params = window?.attributes
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = params
    }

    private fun initView() {
        val contentView = activity.layoutInflater.inflate(
            R.layout.dialog_select_avatar_picture, null, false
        )
        setContentView(contentView)
        // Loads the file at path into the avatar view, drawn as a circle.
        ImageLoader.with(activity).setFile(File(path)).setShowCircleAvatar(true)
            .into(contentView.findViewById<ImageView>(R.id.mIvAvatar))
        // 关闭
        contentView.findViewById<ImageView>(R.id.mIvClose).setOnClickListener {
            dismiss()
        }
        // 拍照
        contentView.findViewById<View>(R.id.mLayoutPhotograph).setOnClickListener {
            // The activity receives the camera result under request code REQUEST_CAMERA, which is
            // distinct from the album's CHOOSE_REQUEST, so it can tell the two sources apart. The
            // crop is fixed at a 5:9 aspect ratio.
            PictureSelector.create(activity).openCamera(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine() as ImageEngine)
                .isEnableCrop(true)
                .minimumCompressSize(1024)
                .cutOutQuality(100)
                .withAspectRatio(5, 9)
                .forResult(PictureConfig.REQUEST_CAMERA)
            dismiss()
        }
        // 从相册中选择
        contentView.findViewById<View>(R.id.mTvAlbum).setOnClickListener {
            // Unlike the camera branch, this branch also turns on compression and sets a .jpeg
            // image format. Like the camera branch, it crops at 5:9.
            PictureSelector
                .create(activity)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine() as ImageEngine)
                .minSelectNum(1)// 最小选择数量
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(1)
                .isCamera(false)
                .imageFormat(".jpeg")
                .isCompress(true)
                .minimumCompressSize(1024)
                .isEnableCrop(true)
                .cutOutQuality(100)
                .withAspectRatio(5, 9)
                .forResult(PictureConfig.CHOOSE_REQUEST)
            // Dismissing right after forResult is fine because the result is delivered to the
            // activity, not to this dialog.
            dismiss()
        }
    }
}
