/*
 * Shows a bottom sheet offering two ways to get one image: a camera shot, or a single pick from
 * the gallery. Each choice is handed to the PictureSelector library, with Glide loading the
 * images, and the result returns to the host activity by request code. The constructor builds the
 * view and wires both taps. show() places the sheet at the bottom and dims the activity window to
 * half alpha, and the dismiss listener restores full alpha.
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
 * 选择图片
 */
@SuppressLint("InflateParams")
class EduPicturePopup(private val activity: BaseActivity) : PopupWindow() {

    init {
        val inflate =
            LayoutInflater.from(activity).inflate(R.layout.popup_edu_picture, null, false)

        contentView = inflate
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Focusable lets the back key dismiss the sheet. With a background drawable set, taps
        // outside also dismiss it, and both paths run the listener that restores the window alpha.
        isFocusable = true
        isTouchable = true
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
            // The camera result arrives with request code REQUEST_CAMERA, and the album result with
            // CHOOSE_REQUEST. The activity must tell them apart by that code.
            PictureSelector.create(activity)
                .openCamera(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .isEnableCrop(false)
                .minimumCompressSize(2048)
                .cutOutQuality(100)
                .withAspectRatio(5, 9)
                .forResult(PictureConfig.REQUEST_CAMERA)

            // Dismissing right after the launch clears the dimming before the picker screen
            // returns.
            dismiss()
        }

        mTvAlbum.setOnClickListener {
            // Gallery picking runs in single mode with one image required, four thumbnails per row
            // and no camera tile. Picks are compressed and written as JPEG, without cropping.
            PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .minSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(PictureConfig.SINGLE)
                .isCamera(false)
                .imageFormat(".jpeg")
                .isCompress(true)
                .isEnableCrop(false)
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
        // The attributes must be assigned back for the new alpha to take effect: 0.5 dims the
        // whole activity and 1.0 restores it.
        val lp = activity.window.attributes
        lp.alpha = bgAlpha //0.0-1.0
        activity.window.attributes = lp
    }

    /**
     * A null anchor shows nothing and leaves the window undimmed.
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
