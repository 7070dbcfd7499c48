/*
 * Handles the reply-delete response by dismissing the loading overlay whatever the outcome and
 * removing the reply from the given adapter only when the request succeeded.
 */
package com.obnelix.ui.dynamic.detail

import com.obnelix.adapter.DynamicDetailCommentReplyAdapter
import com.obtalio.tbcommon.base.entity.BaseEntity
import com.obtalio.tbcommon.net.BaseResultObserver

class DeleteReplyObserver(
    private val activity: DynamicDetailActivity,
    private val adapter: DynamicDetailCommentReplyAdapter,
    private val replyPosition: Int
) : BaseResultObserver<BaseEntity>() {
  override fun onRequestComplete(result: BaseEntity?) {
    activity.dismissLoadDialog()
    if (result?.isReqSuccess() == true) {
      // The row is removed from the nested reply adapter, not the activity's comment adapter, so
      // only that comment's reply list changes.
      adapter.remove(replyPosition)
    }
  }
}
