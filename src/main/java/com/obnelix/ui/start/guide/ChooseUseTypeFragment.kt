/*
 * Shows one option page of the use-type carousel: getInstance stores an image resource, a title
 * and a description in the arguments Bundle, and initView reads them back by the same keys into
 * the views.
 */
package com.obnelix.ui.start.guide

import android.os.Bundle
import com.obnelix.R
import com.obtalio.tbcommon.base.fragment.BaseFragment
import kotlinx.android.synthetic.main.fragment_guide.*
import me.jessyan.autosize.utils.AutoSizeUtils

/**
 * 类型选择
 * @ClassName: ChooseUseTypeFragment
 */
class ChooseUseTypeFragment : BaseFragment() {

    companion object {

        /**
         * These keys must match the ones read in initView; with a mismatch, getInt returns 0 and
         * getString returns null.
         */
        fun getInstance(resId: Int, title: String, desc: String): ChooseUseTypeFragment {
            val args: Bundle = Bundle()
                .apply {
                    this.putInt("resId", resId)
                    this.putString("title", title)
                    this.putString("desc", desc)
                }
            return ChooseUseTypeFragment()
                .apply {
                    this.arguments = args
                }
        }

    }

    override fun setContentLayoutId(): Int = R.layout.fragment_guide

    override fun initView(savedInstanceState: Bundle?) {
        // If no arguments were set, the padding and contents stay as the layout defines them.
        arguments?.run {
            mLayout.setPadding(0, AutoSizeUtils.dp2px(context, 40f), 0, 0)
            mIvPic?.setImageResource(getInt("resId"))
            mIvPic?.layoutParams
            mTvTitle?.text = getString("title")
            mTvDesc?.text = getString("desc")
        }
    }

    override fun initData() {}
}
