/*
 * Dismisses the dialog it receives and nothing else, serving as the delete-comment dialog's cancel
 * button.
 */
package com.obnelix.ui.dynamic.detail

import com.obnelix.dialog.CommonDialog

internal object DismissDialog2 : (CommonDialog) -> Unit {
  override fun invoke(dialog: CommonDialog) {
    dialog.dismiss()
  }
}
