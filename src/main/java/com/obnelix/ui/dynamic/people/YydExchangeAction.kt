package com.obnelix.ui.dynamic.people

/**
 * Ignores its string argument and calls yydExchange with the activity's current plan number.
 */
class YydExchangeAction(private val activity: OtherPeopleInfoNewActivity) :
    Function1<String, Unit> {
    override fun invoke(it: String) {
        activity.yydExchange(activity.yydUsePlansEntity?.no.toString())
    }
}
