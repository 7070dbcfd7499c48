/*
 * A callback that does nothing, for places that need a () -> Unit action.
 */
package com.obnelix.ui.dynamic.detail

internal object NoOpAction : () -> Unit {
  override fun invoke() = Unit
}
