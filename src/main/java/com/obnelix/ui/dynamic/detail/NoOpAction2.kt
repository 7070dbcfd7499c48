/*
 * Another do-nothing () -> Unit callback that behaves the same as NoOpAction.
 */
package com.obnelix.ui.dynamic.detail

internal object NoOpAction2 : () -> Unit {
  override fun invoke() = Unit
}
