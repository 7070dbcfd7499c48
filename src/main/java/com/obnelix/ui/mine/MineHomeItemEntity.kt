/*
 * Holds one row of the mine home list.
 */
package com.obnelix.ui.mine

import android.content.Intent

/**
 * Each row may carry an Intent and a no-argument callback; either may be null.
 */
class MineHomeItemEntity(var icon: Int, var title: String, var desc: String, var intent: Intent?, var onVoidData: (() -> Unit)?) {
    var isShow = false
}
