/*
 * Callbacks for moving an item to another position and dismissing one.
 */
package com.obnelix.ui.mine.user.edit

/**
 * @Description: 设置拖拽监听
 */
interface ItemTouchHelperAdapter {

    fun onItemMove(fromPosition: Int, toPosition: Int)

    fun onItemDissmiss(position: Int)
}
