package com.obnelix.adapter

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obnelix.R
import com.obnelix.ui.mine.setting.LogoutOptionsEntity

/**
 * 注销账户原因：单选。The checked option may carry free text (its `info`), typed in the row's
 * input, which is shown while the option is checked and the server marks it with extra "1".
 */
class LogoutOptionsAdapter : BaseQuickAdapter<LogoutOptionsEntity, BaseViewHolder>(R.layout.item_logout_options, ArrayList()) {

    /**
     * The checked option, or null when none is checked.
     */
    val checkInfo: LogoutOptionsEntity?
        get() = data.firstOrNull { it.isCheck }

    fun setCheck(position: Int) {
        data.forEachIndexed { index, entity ->
            entity.isCheck = index == position
        }
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, item: LogoutOptionsEntity) {
        holder.setText(R.id.mTvReason, item.reason ?: "")
        holder.getView<CompoundButton>(R.id.mRbCheck).apply {
            // Taps go to the row (the item click checks it), so the mark never differs from the data.
            isClickable = false
            isFocusable = false
            isChecked = item.isCheck
        }

        val mEtInfo = holder.getView<EditText>(R.id.mEtInfo)
        // The recycled row may still carry the watcher of the item it showed before.
        (mEtInfo.tag as? TextWatcher)?.let { mEtInfo.removeTextChangedListener(it) }
        val showInput = item.isCheck && TextUtils.equals(item.extra, "1")
        mEtInfo.visibility = if (showInput) View.VISIBLE else View.GONE
        if (showInput) {
            mEtInfo.setText(item.info ?: "")
            val watcher = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    item.info = s?.toString()?.trim() ?: ""
                }
            }
            mEtInfo.addTextChangedListener(watcher)
            mEtInfo.tag = watcher
        } else {
            mEtInfo.tag = null
        }
    }
}
