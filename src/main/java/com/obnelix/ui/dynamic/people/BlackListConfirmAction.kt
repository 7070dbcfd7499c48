/*
 * Confirm callback for the blacklist dialog, delegating to the activity's addBlackList.
 */
package com.obnelix.ui.dynamic.people

class BlackListConfirmAction(private val activity: OtherPeopleInfoNewActivity):
    Function0<Unit> {
    override fun invoke() {
        activity.addBlackList()
    }
}
