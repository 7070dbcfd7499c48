/*
 * Handles the comment-delete response by dismissing the loading overlay on every result and
 * removing the comment row only when the response reports success.
 */
package com.obnelix.ui.dynamic.detail

import com.obtalio.tbcommon.base.entity.BaseEntity
import com.obtalio.tbcommon.net.BaseResultObserver

class DeleteCommentObserver(
    private val activity: DynamicDetailActivity,
    private val position: Int
) : BaseResultObserver<BaseEntity>() {
  override fun onRequestComplete(result: BaseEntity?) {
    activity.dismissLoadDialog()
    if (result?.isReqSuccess() == true) {
      // The activity's comment adapter must be set before a successful result arrives, or the
      // non-null assertion throws.
      activity.mCommentAdapter!!.remove(position)
    }
  }
}
