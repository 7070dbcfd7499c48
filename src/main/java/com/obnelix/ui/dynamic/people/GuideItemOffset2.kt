/*
 * Same shift as GuideItemOffset: the point moves down by the rect's truncated height.
 */
package com.obnelix.ui.dynamic.people

import android.graphics.Point
import android.graphics.RectF
import android.view.View

object GuideItemOffset2 : ((Point, RectF, View) -> Unit) {
    override fun invoke(point: Point, rectF: RectF, view: View) {
        point.offset(0, rectF.height().toInt())
    }
}
