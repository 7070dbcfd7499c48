/*
 * Builds and shows the delete-comment confirmation dialog, where cancel only closes it and confirm
 * runs ConfirmDeleteComment with the captured comment and position.
 */
package com.obnelix.ui.dynamic.detail

import com.obnelix.dialog.CommonDialog

internal class ShowDeleteCommentDialog(
    private val activity: DynamicDetailActivity,
    private val entity: DynamicCommentEntity,
    private val position: Int
) : () -> Unit {
  override fun invoke() {
    CommonDialog(activity)
        .setMessage("确定删除该回复吗？")
        .setLeftBtn("取消", DismissDialog2)
        .setRightBtn("确认", ConfirmDeleteComment(activity, entity, position))
        .show()
  }
}
