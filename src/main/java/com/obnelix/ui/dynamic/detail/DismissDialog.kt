/*
 * A dialog button handler that only dismisses the dialog it receives, used as the delete-reply
 * cancel action.
 */
package com.obnelix.ui.dynamic.detail

import com.obnelix.dialog.CommonDialog

internal object DismissDialog : (CommonDialog) -> Unit {
  override fun invoke(dialog: CommonDialog) {
    dialog.dismiss()
  }
}
