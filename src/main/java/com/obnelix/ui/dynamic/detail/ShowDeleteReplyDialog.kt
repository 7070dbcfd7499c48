/*
 * Builds and shows the delete-reply confirmation dialog, wiring cancel to DismissDialog and
 * confirm to ConfirmDeleteReply.
 */
package com.obnelix.ui.dynamic.detail

import com.obnelix.adapter.DynamicDetailCommentReplyAdapter
import com.obnelix.dialog.CommonDialog

internal class ShowDeleteReplyDialog(
    private val activity: DynamicDetailActivity,
    private val entity: DynamicCommentEntity.RepliesEntity,
    private val adapter: DynamicDetailCommentReplyAdapter,
    private val replyPosition: Int
) : () -> Unit {
  /**
   * The reply adapter and row index are captured here and passed unchanged through the confirm
   * handler to DeleteReplyObserver, which removes that row on success.
   */
  override fun invoke() {
    CommonDialog(activity)
        .setMessage("确定删除该回复吗？")
        .setLeftBtn("取消", DismissDialog)
        .setRightBtn("确认", ConfirmDeleteReply(activity, entity, adapter, replyPosition))
        .show()
  }
}
