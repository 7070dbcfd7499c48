/*
 * Shows a full-width drop-down card that summarizes another user's profile from one
 * OtherPeopleInfoDataEntity: the avatar, nickname, an icon chosen by the sex code, an optional
 * about line, one combined info line and a flow of tag labels. The constructor inflates and
 * measures the layout, configures the window, then fills it through setData, so the data is bound
 * before show can be called. Tapping anywhere on the card opens that user's full profile screen
 * and closes the popup. getViewHeight returns the size from the measure done at construction.
 */
package com.obnelix.popup

import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.obnelix.R
import com.obnelix.ui.dynamic.people.OtherPeopleInfoDataEntity
import com.obnelix.ui.dynamic.people.OtherPeopleInfoNewActivity
import com.obtalio.tbcommon.base.activity.BaseActivity
import com.obtalio.tbcommon.imageloader.loader.ImageLoader
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import kotlinx.android.synthetic.main.popup_session_user_data.view.*

class SessionUserDataPopup(private val activity: BaseActivity, private val mUserEntity: OtherPeopleInfoDataEntity) : PopupWindow() {

    init {
        val view = LayoutInflater.from(activity).inflate(R.layout.popup_session_user_data, null, false)
        // Measuring with zero specs (MeasureSpec.UNSPECIFIED) lets the layout report its natural
        // size, which getViewHeight can return before the popup is ever shown.
        view.measure(0, 0)
        contentView = view

        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        isTouchable = true
        isOutsideTouchable = true
        // Giving the window a background drawable, here a colour resource, is what lets the
        // outside-touch and focus settings above dismiss the popup on a tap outside it or on the
        // back key.
        setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(activity, R.color.color_translucent00)))
        setData(view)
    }

    private fun setData(view: View) {
        ImageLoader.with(activity)
                .setNetworkUrl(mUserEntity.avatar)
                .into(view.mIvAvatar)
        view.mTvNickname.text = mUserEntity.nickname ?: ""
        // Only the codes "1" and "2" pick an icon and make it visible; any other value, including
        // null, leaves the icon view as the layout defines it.
        when (mUserEntity.sex) {
            "1" -> {
                view.mIvSex.visibility = View.VISIBLE
                view.mIvSex.setImageResource(R.mipmap.icon_nan_sex)
            }
            "2" -> {
                view.mIvSex.visibility = View.VISIBLE
                view.mIvSex.setImageResource(R.mipmap.icon_nv_sex)
            }
        }
        if (!TextUtils.isEmpty(mUserEntity.address_text)) {
            view.mTvAddress.text = mUserEntity.address_text ?: ""
            view.mTvAddress.visibility = View.GONE
        }

        // The about line appears only when an introduction exists, and it gets a fixed label
        // prefix.
        if (!TextUtils.isEmpty(mUserEntity.introduction)) {
            view.mTvAboutUs.text = "关于我：" + mUserEntity.introduction
            view.mTvAboutUs.visibility = View.VISIBLE
        }
        val labels = arrayListOf<String>()
        val sb = java.lang.StringBuffer()
        // The age entry is appended unconditionally, so sb is never empty afterwards and every
        // later field gets the " · " separator; for example age 25, height 170, an address and an
        // education give "25岁 · 170cm · <address> · <education>".
        sb.append(mUserEntity.age + "岁")
        // Each optional field is skipped when it is empty or equals the "未知" placeholder.
        if (!TextUtils.isEmpty(mUserEntity.height) && !TextUtils.equals(mUserEntity.height, "未知")) {
            sb.append(if (sb.isNotEmpty()) " · ${mUserEntity.height}cm" else "${mUserEntity.height}cm")
        }
        if (!TextUtils.isEmpty(mUserEntity.address_text) && !TextUtils.equals(mUserEntity.address_text, "未知")) {
            sb.append(if (sb.isNotEmpty()) " · ${mUserEntity.address_text}" else mUserEntity.address_text)
        }
        if (!TextUtils.isEmpty(mUserEntity.education_name) && !TextUtils.equals(mUserEntity.education_name, "未知")) {
            sb.append(if (sb.isNotEmpty()) " · ${mUserEntity.education_name}" else mUserEntity.education_name)
        }
        view.mTvInfo.text = sb.toString()
        // Profession, salary (with its prefix) and constellation become separate tags in this
        // order, under the same empty/"未知" filter; an empty list renders no tags.
        if (!TextUtils.isEmpty(mUserEntity.profession_name) && !TextUtils.equals(mUserEntity.profession_name, "未知")) {
            labels.add(mUserEntity.profession_name)
        }
        if (!TextUtils.isEmpty(mUserEntity.salary) && !TextUtils.equals(mUserEntity.salary, "未知")) {
            labels.add("年收入：" + mUserEntity.salary)
        }
        if (!TextUtils.isEmpty(mUserEntity.constellation_name) && !TextUtils.equals(mUserEntity.constellation_name, "未知")) {
            labels.add(mUserEntity.constellation_name)
        }
        // The adapter inflates a fresh TextView for each tag, and a null tag shows as empty text.
        view.mTagFlowLayout.adapter = object : TagAdapter<String>(labels) {
            override fun getView(parent: FlowLayout?, position: Int, t: String?): View? {
                val content = activity.layoutInflater.inflate(R.layout.layout_session_label_text, null, false) as TextView
                content.text = t ?: ""
                return content
            }

        }
        // A click anywhere on the card opens the profile by the entity id and then dismisses this
        // popup.
        contentView.setOnClickListener {
            OtherPeopleInfoNewActivity.start(activity, mUserEntity.id)
            this.dismiss()
        }
    }

    // Anchors the card directly below view, with no offset.
    fun show(view: View) {
        showAsDropDown(view, 0, 0);
    }

    // Returns the height recorded by the measure call in init, which ran before setData bound the
    // data.
    fun getViewHeight(): Int {
        return contentView.measuredHeight
    }
}
