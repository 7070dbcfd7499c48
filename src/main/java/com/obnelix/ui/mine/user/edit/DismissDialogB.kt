/*
 * Stateless dialog callback whose only action is dismissing the given CommonDialog.
 */
package com.obnelix.ui.mine.user.edit

import com.obnelix.dialog.CommonDialog

private object DismissDialogB:Function1<CommonDialog,Unit>{
    override fun invoke(it: CommonDialog) {
        it.dismiss()
    }
}
