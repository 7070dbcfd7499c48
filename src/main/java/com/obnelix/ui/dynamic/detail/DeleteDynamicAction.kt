/*
 * Turns the activity's deleteDynamic call into a no-argument () -> Unit callback.
 */
package com.obnelix.ui.dynamic.detail

class DeleteDynamicAction(private val activity: DynamicDetailActivity) : () -> Unit {
  override fun invoke() = activity.deleteDynamic()
}
