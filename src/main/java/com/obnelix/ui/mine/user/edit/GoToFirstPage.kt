/*
 * Dialog callback that dismisses the dialog, then moves the held activity's ViewPager2 to its
 * first page, index 0.
 */
package com.obnelix.ui.mine.user.edit

import androidx.viewpager2.widget.ViewPager2

import com.obnelix.R
import com.obnelix.dialog.CommonDialog

private class GoToFirstPage(private val activity: PersonCenterDBActivity) : Function1<CommonDialog,Unit>{
    override fun invoke(it: CommonDialog) {
        it.dismiss()
        activity.findViewById<ViewPager2>(R.id.mViewPager).currentItem = 0
    }
}
