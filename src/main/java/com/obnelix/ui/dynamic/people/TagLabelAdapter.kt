package com.obnelix.ui.dynamic.people

import android.view.View
import android.widget.TextView
import com.obnelix.R
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter

/**
 * Feeds profile labels to a FlowLayout tag view, inflating one TextView per label through the
 * activity's inflater.
 */
class TagLabelAdapter(
    list: List<OtherPeopleInfoDataEntity.LabelEntity>,
    private val activity: OtherPeopleInfoNewActivity
) :
    TagAdapter<OtherPeopleInfoDataEntity.LabelEntity>(list) {
    override fun getView(
        parent: FlowLayout,
        position: Int,
        el: OtherPeopleInfoDataEntity.LabelEntity
    ): View {
        // Inflated with no parent, so the root's layout params are dropped until FlowLayout
        // attaches it; the cast needs the layout's root to be a TextView.
        return (activity.layoutInflater.inflate(
            R.layout.layout_people_label_text3,
            null,
            false
        ) as TextView).apply {
            // A null name shows as empty text.
            this.text = el.name.orEmpty()
        }
    }
}
