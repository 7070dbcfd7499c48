/*
 * Dismisses the dialog it is given, for use as a dialog callback.
 */
package com.obnelix.ui.mine.user.edit

import com.obnelix.dialog.CommonDialog

internal object UserEditCheck3InfoDismiss3 : Function1<CommonDialog, Unit> {
   override fun invoke(it: CommonDialog) {
       it.dismiss()
   }
}
