/*
 * Confirms a comment deletion by closing the dialog, showing the loading overlay, and sending the
 * delete request, whose result goes to DeleteCommentObserver.
 */
package com.obnelix.ui.dynamic.detail

import com.obnelix.dialog.CommonDialog
import com.obnelix.provider.DynamicServiceProvider

internal class ConfirmDeleteComment(
    private val activity: DynamicDetailActivity,
    private val entity: DynamicCommentEntity,
    private val position: Int
) : (CommonDialog) -> Unit {
  override fun invoke(dialog: CommonDialog) {
    dialog.dismiss()
    activity.showLoadDialog()
    // A null comment id is sent as an empty string, and the position goes to the observer, which
    // removes that row only on success.
    activity.requestHttpData(
        "delectComment",
        activity.getProvider(DynamicServiceProvider::class.java)
            .deleteDynamicComment(entity.id ?: ""),
        DeleteCommentObserver(activity, position)
    )
  }
}
