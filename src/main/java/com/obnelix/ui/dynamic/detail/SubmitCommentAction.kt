/*
 * Forwards typed text to checkComment for a top-level comment with the dynamic id, the comment id
 * and a literal "0" as the last argument, and null ids become empty strings.
 */
package com.obnelix.ui.dynamic.detail

class SubmitCommentAction(
    private val activity: DynamicDetailActivity,
    private val entity: DynamicCommentEntity
) : (String) -> Unit {
  override fun invoke(content: String) {
    activity.checkComment(
        content,
        entity.dynamic_id ?: "",
        entity.id ?: "",
        "0"
    )
  }
}
