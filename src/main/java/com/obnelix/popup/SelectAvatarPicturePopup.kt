/*
 * Shows a bottom sheet for picking a new avatar from the camera or the gallery, using the
 * PictureSelector library with Glide. The result returns to the host activity by request code.
 * Both paths turn cropping on, disable rotation and set a 5:9 crop ratio, so the user frames the
 * image before it is returned. Each tap launches the picker and dismisses the sheet. show() dims
 * the activity window to half alpha, and the dismiss listener sets it back to full.
 */
package com.obnelix.popup

import android.annotation.SuppressLint
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.obnelix.R
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.obtalio.tbcommon.base.activity.BaseActivity
import com.obtalio.tbcommon.imageloader.selector.GlideEngine

/**
 * 更换头像
 */
@SuppressLint("InflateParams")
class SelectAvatarPicturePopup(private val activity: BaseActivity) :
    PopupWindow() {

    init {
        val inflate =
            LayoutInflater.from(activity).inflate(R.layout.popup_select_avatar_picture, null, false)

        contentView = inflate
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        isTouchable = true
        // With a background drawable set, taps outside dismiss the sheet, and the dismiss listener
        // then restores the window alpha.
        isOutsideTouchable = true
        setBackgroundDrawable(
            ColorDrawable(
                ContextCompat.getColor(
                    activity,
                    R.color.color_translucent00
                )
            )
        )
        animationStyle = R.style.BottomPopupStyle

        setOnDismissListener {
            setBackgroundAlpha(1.0f)
        }

        val mLayoutPhotograph = inflate.findViewById<FrameLayout>(R.id.mLayoutPhotograph)
        val mTvAlbum = inflate.findViewById<TextView>(R.id.mTvAlbum)
        mLayoutPhotograph.setOnClickListener {
            // This reuses request codes REQUEST_CAMERA (camera) and CHOOSE_REQUEST (album) from
            // EduPicturePopup. An activity hosting both cannot tell their results apart by code
            // alone.
            PictureSelector.create(activity)
                .openCamera(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .isEnableCrop(true)
                .rotateEnabled(false)
                .minimumCompressSize(2048)
                .cutOutQuality(100)
                .withAspectRatio(5, 9)
                .forResult(PictureConfig.REQUEST_CAMERA)

            dismiss()
        }

        mTvAlbum.setOnClickListener {
            // Gallery mode requires one image in single-selection mode, shows four per row with no
            // camera tile, and compresses picks as JPEG.
            PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .minSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(PictureConfig.SINGLE)
                .isCamera(false)
                .imageFormat(".jpeg")
                .isCompress(true)
                .isEnableCrop(true)
                .rotateEnabled(false)
                .withAspectRatio(5, 9)
                .minimumCompressSize(2048)
                .cutOutQuality(100)
                .forResult(PictureConfig.CHOOSE_REQUEST)

            dismiss()
        }
    }

    /**
     * 设置添加屏幕的背景透明度
     */
    private fun setBackgroundAlpha(bgAlpha: Float) {
        // Assigning the attributes back is what applies the change. Editing alpha on lp alone
        // would leave the window as it was.
        val lp = activity.window.attributes
        lp.alpha = bgAlpha //0.0-1.0
        activity.window.attributes = lp
    }

    /**
     * With a null view, nothing is shown or dimmed.
     */
    fun show(view: View?) {
        // 显示窗口
        // 设置Popupwindow显示位置（从底部弹出）
        if (view != null) {
            showAtLocation(view, Gravity.BOTTOM, 0, 0)
            // 设置背景色
            setBackgroundAlpha(0.5f)
        }
    }
}
