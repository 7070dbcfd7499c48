/*
 * Shows the picked income option's name in the salary field and stores its id under "salary_id";
 * null sets both to empty.
 */
package com.obnelix.ui.mine.user.edit

import android.widget.TextView
import com.obnelix.R
import com.obnelix.ui.mine.user.profile.UserIncomeEntity

internal class UserEditSalaryCallback2 (
    private val activity: UserEditActivity
): Function1<UserIncomeEntity?, Unit> {
   override fun invoke(it: UserIncomeEntity?) {
       activity.findViewById<TextView>(R.id.mTvSalary).text = it?.name ?: ""
       activity.mUserParams["salary_id"] = it?.id ?: ""
   }
}
