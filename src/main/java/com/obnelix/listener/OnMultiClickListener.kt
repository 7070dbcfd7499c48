/*
 * Drops clicks that arrive within one second of the last accepted click and passes each accepted
 * click on to the subclass's onMultiClick.
 */
package com.obnelix.listener

import android.view.View

abstract class OnMultiClickListener : View.OnClickListener {
    private val MIN_CLICK_DELAY_TIME = 1000
    private var lastClickTime: Long = 0

    override fun onClick(v: View) {
        val currentTime = System.currentTimeMillis()
        // Only accepted clicks reset the window: with lastClickTime at 0 the first click passes,
        // and a click 999 ms after it is dropped.
        if (currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime
            onMultiClick(v)
        }
    }

    /**
     * 用户点击的执行方法
     */
    abstract fun onMultiClick(v: View)
}
