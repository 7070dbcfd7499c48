/*
 * Confirms a reply deletion by dismissing the dialog, showing the loading overlay, and sending the
 * delete request, with the reply adapter and row position passed to DeleteReplyObserver.
 */
package com.obnelix.ui.dynamic.detail

import com.obnelix.adapter.DynamicDetailCommentReplyAdapter
import com.obnelix.dialog.CommonDialog
import com.obnelix.provider.DynamicServiceProvider

internal class ConfirmDeleteReply(
    private val activity: DynamicDetailActivity,
    private val entity: DynamicCommentEntity.RepliesEntity,
    private val adapter: DynamicDetailCommentReplyAdapter,
    private val replyPosition: Int
) : (CommonDialog) -> Unit {
  override fun invoke(dialog: CommonDialog) {
    dialog.dismiss()
    activity.showLoadDialog()
    // Replies are deleted through the same deleteDynamicComment call as comments, keyed by the
    // reply's own id, which is empty when null.
    activity.requestHttpData(
        "changeDynamicCommentZan",
        activity.getProvider(DynamicServiceProvider::class.java)
            .deleteDynamicComment(entity.id ?: ""),
        DeleteReplyObserver(activity, adapter, replyPosition)
    )
  }
}
