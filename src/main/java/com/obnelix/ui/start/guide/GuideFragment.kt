/*
 * Shows one guide page: an image, a title and a description passed through the argument Bundle
 * built by getInstance.
 */
package com.obnelix.ui.start.guide

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.obnelix.R
import com.obtalio.tbcommon.base.fragment.BaseFragment

class GuideFragment : BaseFragment() {
    companion object {
        /**
         * These keys must match the ones read in initView.
         */
        fun getInstance(resId: Int, title: String, desc: String): GuideFragment {
            val arguments = Bundle()
            arguments.putInt("resId", resId)
            arguments.putString("title", title)
            arguments.putString("desc", desc)
            val guideFragment = GuideFragment()
            guideFragment.arguments = arguments
            return guideFragment
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        arguments?.apply {
            // Needs the fragment's view to exist when initView runs; ?. skips any of the three
            // views the layout lacks.
            view!!.findViewById<ImageView>(R.id.mIvPic)?.setImageResource(getInt("resId"))
            view!!.findViewById<TextView>(R.id.mTvTitle)?.text = getString("title")
            view!!.findViewById<TextView>(R.id.mTvDesc)?.text = getString("desc")
        }

    }

    override fun initData() {
    }

    override fun setContentLayoutId(): Int {
        return R.layout.fragment_guide
    }
}
