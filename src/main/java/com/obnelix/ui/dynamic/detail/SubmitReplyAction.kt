/*
 * Forwards typed text to checkComment for a reply, passing the reply's parent_id as the third
 * argument and its own id as the last, unlike SubmitCommentAction.
 */
package com.obnelix.ui.dynamic.detail

class SubmitReplyAction(
    private val activity: DynamicDetailActivity,
    private val entity: DynamicCommentEntity.RepliesEntity
) : (String) -> Unit {
  override fun invoke(content: String) {
    activity.checkComment(
        content,
        entity.dynamic_id ?: "",
        entity.parent_id ?: "",
        entity.id ?: ""
    )
  }
}
