/*
 * Shows QuestionChooseEntity options as checkboxes and flips each item's isCheck flag on click.
 * The string passed to setType picks the mode: "2" for single choice, "3" for multiple choice. Any
 * other type lets the box show a click but leaves the flags unchanged. After each click every row
 * is redrawn, and getChooseInfo later reads the checked names from data.
 */
package com.obnelix.adapter

import android.widget.CheckBox
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obnelix.R
import com.obnelix.ui.mine.user.edit.QuestionChooseEntity

class PersonCenterChooseAdapter(private val onChangeContext: (Boolean) -> Unit) : BaseQuickAdapter<QuestionChooseEntity, BaseViewHolder>(R.layout.item_person_center_choose, ArrayList()) {

    private var type : String = ""
    /**
     * Layout position of the row seen checked while binding in type "2". A click compares against
     * it to tell a tap on the current choice from a new choice.
     */
    private var choosePos = -1

    override fun convert(holder: BaseViewHolder, item: QuestionChooseEntity) {
        val mCb = holder.getView<CheckBox>(R.id.mCb)
        mCb.text = item.name
        mCb.isChecked = item.isCheck
        if (item.isCheck && type == "2") {
            choosePos = holder.layoutPosition
        }
        mCb.setOnClickListener {
            when(type) {
                "2" -> {
                    // Clearing every item first leaves only the tapped option checked after the
                    // toggle below.
                    clearAllChoolse()
                    item.isCheck = !item.isCheck
                    // The clear has just set this item to false, so the toggle always leaves it
                    // checked and a single-choice tap never unchecks. A change is reported only
                    // when the tapped row is not the one recorded in choosePos.
                    if (!item.isCheck || choosePos != holder.layoutPosition) {
                        onChangeContext(true)
                    }
                }
                "3" -> {
                    item.isCheck = !item.isCheck
                    onChangeContext(true)
                }
            }
            // Rebinding every row shows the cleared boxes as unchecked and refreshes choosePos.
            notifyDataSetChanged()
        }
    }

    private fun clearAllChoolse() {
        for (x in 0 until getDefItemCount()) {
            data[x].isCheck = false
        }
    }

    override fun getDefItemCount(): Int {
        return if(data==null) 0 else data.size
    }

    fun setType(type: String) {
        this.type = type
    }

    fun getList() : List<QuestionChooseEntity> {
        return data
    }

    /**
     * Returns the names of checked options in list order, or an empty list if none are checked.
     */
    fun getChooseInfo() : List<String> {
        val needEntity = ArrayList<String>()
        for (x in data) {
            if (x.isCheck) {
                needEntity.add(x.name)
            }
        }
        return needEntity
    }
}
