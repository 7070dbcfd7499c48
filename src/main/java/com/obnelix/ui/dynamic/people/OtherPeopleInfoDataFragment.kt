/*
 * Shows a profile entity passed in through the fragment arguments and lets the user copy its id by
 * tapping the id view. The factory stores the entity under the "data" key, and initView reads it
 * back under the same key. The click handler reads the stored field only at tap time.
 */
package com.obnelix.ui.dynamic.people

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.obnelix.R
import com.obtalio.tbcommon.base.fragment.BaseFragment
import com.obtalio.tbcommon.utils.ClipboardUtils
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

/**
 * 共同信息
 */
class OtherPeopleInfoDataFragment: BaseFragment() {
    companion object {
        /**
         * A null entity is stored as is, so taps on the id view then do nothing.
         */
        fun getInstance(mEntity: OtherPeopleInfoDataEntity?): OtherPeopleInfoDataFragment {
            val fragment = OtherPeopleInfoDataFragment()
            val bundle = Bundle()
            bundle.putSerializable("data",mEntity)
            fragment.arguments = bundle
            return fragment
        }
    }
    override fun setContentLayoutId() = R.layout.fragment_other_people_info_data
    private var mEntity: OtherPeopleInfoDataEntity? = null
    override fun initView(savedInstanceState: Bundle?) {
        // as? gives null instead of throwing when the value is absent or of another type.
        mEntity = arguments?.getSerializable("data") as? OtherPeopleInfoDataEntity
        view!!.findViewById<TextView>(R.id.mLayoutUserId)?.setOnClickListener {
            // A null or empty id skips both the copy and the toast.
            if (!TextUtils.isEmpty(mEntity?.id)){
                ClipboardUtils.copyStrToClipboard(context,mEntity?.id)
                showToast("复制成功")
            }
        }
    }

    private fun setTagLabel(tagFlowLayout: TagFlowLayout, mList: List<OtherPeopleInfoDataEntity.LabelEntity>) {
        // Each label becomes its own inflated TextView, and a null name shows as empty text.
        tagFlowLayout.adapter = object : TagAdapter<OtherPeopleInfoDataEntity.LabelEntity>(mList) {
            override fun getView(parent: FlowLayout, position: Int, t: OtherPeopleInfoDataEntity.LabelEntity): View {
                val textView = layoutInflater.inflate(
                    R.layout.layout_people_label_text,
                    null,
                    false
                ) as TextView
                textView.text = t.name ?: ""
                return textView
            }
        }
    }

    override fun initData() {}

}
