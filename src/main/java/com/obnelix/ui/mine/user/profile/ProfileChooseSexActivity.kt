/*
 * Lets the user pick one of two sexes by tapping an image, then stores the choice and opens
 * MainActivity. Each tap swaps both images to the matching selected/unselected pair, sets
 * chooseSex and calls checkContentNull to enable the next button. The next button writes chooseSex
 * and a true flag to SPUtils before starting MainActivity.
 */
package com.obnelix.ui.mine.user.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import com.obnelix.R
import com.obnelix.ui.main.MainActivity
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity
import com.obtalio.tbcommon.utils.SPUtils

import kotlinx.android.synthetic.main.activity_choose_sex.*

class ProfileChooseSexActivity : BaseActionBarActivity() {
    // Empty until a tap; it holds "1" after ivNan and "2" after ivNv and is saved as is.
    var chooseSex = ""

    override fun initData() {
    }

    override fun setContentLayoutId(): Int = R.layout.activity_choose_sex

    override fun initView(savedInstanceState: Bundle?) {
        createActionBar().setLeftBack().setTitleContent("")
        ivNan?.let {
            it.setOnClickListener {
                ivNan?.setImageResource(R.drawable.ic_choose_sex_nan_2)
                ivNv?.setImageResource(R.drawable.ic_choose_sex_nv_1)
                chooseSex = "1"
                checkContentNull()
            }
        }
        ivNv?.let {
            it.setOnClickListener {
                ivNan?.setImageResource(R.drawable.ic_choose_sex_nan_1)
                ivNv?.setImageResource(R.drawable.ic_choose_sex_nv_2)
                chooseSex = "2"
                checkContentNull()
            }
        }

        mIvNext?.let {
            it.setOnClickListener {
                // This handler does not check chooseSex itself; it relies on checkContentNull
                // disabling the button while the choice is empty, and that method runs only after
                // a tap.
                SPUtils.saveString("perview_sex",chooseSex)
                SPUtils.saveBoolean("isPerview", true)
                MainActivity.start(this)
            }
        }

    }


    /**
     * 去空时下一步按钮逻辑
     */
    private fun checkContentNull() {
        // Both tap handlers set a non-empty value before calling this, so from them only the
        // enabled branch runs.
        if (TextUtils.isEmpty(chooseSex)) {
            mIvNext?.isEnabled = false
            mIvNext?.setImageResource(R.mipmap.icon_profile_next_false)
        } else {
            mIvNext?.isEnabled = true
            mIvNext?.setImageResource(R.drawable.selector_profile_next)
        }
    }

    companion object {
        fun start(context: Context?) {
            context?.let {
                val intent = Intent(it, ProfileChooseSexActivity::class.java)
                it.startActivity(intent)
            }

        }
    }
}
