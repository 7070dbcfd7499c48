/*
 * Builds tag views for the edit screen's flow layout: the last position always gets the add-label
 * view and ignores its entry, and every other position shows its entry's name, or empty text for a
 * null entry. So mList needs one trailing placeholder entry for the add button.
 */
package com.obnelix.ui.mine.user.edit

import android.view.View
import android.widget.TextView
import com.obnelix.R
import com.obnelix.ui.main.UserInfoEntity
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter

class UserEditTagAdapter(
    private val mList: ArrayList<UserInfoEntity.LabelEntity>,
    private val activity: UserEditActivity
): TagAdapter<UserInfoEntity.LabelEntity>(mList) {
    override fun getView(parent: FlowLayout, position: Int, t: UserInfoEntity.LabelEntity?): View {
        return if (position == mList.size - 1) {
            activity.layoutInflater.inflate(R.layout.layout_user_edit_add_label, null, false) as TextView
        } else {
            val tvNew = activity.layoutInflater.inflate(R.layout.layout_people_label_text, null, false) as TextView
            tvNew.text = t?.name ?: ""
            tvNew
        }
    }
}
