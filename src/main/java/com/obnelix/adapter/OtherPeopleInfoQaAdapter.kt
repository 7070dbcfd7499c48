/*
 * Binds each question-and-answer pair of a user profile into a near full-width row. The question
 * is the title, the answers are joined into one comma-separated line, and flag chooses an agree or
 * disagree icon.
 */
package com.obnelix.adapter

import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obnelix.R
import com.obnelix.ui.main.UserInfoEntity
import com.obtalio.tbcommon.utils.ToolsUtil
import me.jessyan.autosize.utils.AutoSizeUtils

/**
 * 问亲迷侣
 *
 */
class OtherPeopleInfoQaAdapter :
    BaseQuickAdapter<UserInfoEntity.QuestionAnswer, BaseViewHolder>(
        R.layout.item_user_qa,
        arrayListOf()
    ) {

    override fun convert(helper: BaseViewHolder, item: UserInfoEntity.QuestionAnswer) {
        val mLayoutContent = helper.getView<LinearLayout>(R.id.mLayoutContent)
        val mTvAnswer = helper.getView<AppCompatTextView>(R.id.mTvContent)
        val mIvAgree = helper.getView<AppCompatImageView>(R.id.mIvAgree)
        val layoutParams = mLayoutContent.layoutParams
        layoutParams.width =
            ToolsUtil.getSystemDisplay(context)[0] - AutoSizeUtils.dp2px(context, 22F)
        mLayoutContent.layoutParams = layoutParams


        helper.setText(R.id.mTvTitle, item.question)
        val strAnswer = StringBuffer()
        item.answer.forEach {
            // A comma is added only once the buffer holds text, so ["a", "b", "c"] becomes
            // "a,b,c"; an empty first answer adds nothing, so ["", "b"] becomes "b".
            if (strAnswer.toString().isNotEmpty()) {
                strAnswer.append(",")
            }
            strAnswer.append(it)
        }

        // Only flag 1 shows the agree icon; every other value shows the disagree one.
        if (item.flag == 1) {
            mIvAgree.setImageResource(R.drawable.ic_user_qa_agree)
        } else {
            mIvAgree.setImageResource(R.drawable.ic_user_qa_unagree)
        }

        mTvAnswer.text = strAnswer.toString()
    }

}
