/*
 * Cancel callback for the blacklist dialog; invoking it runs no code.
 */
package com.obnelix.ui.dynamic.people

object BlackListCancelAction: Function0<Unit> {
    override fun invoke() {
    }
}
