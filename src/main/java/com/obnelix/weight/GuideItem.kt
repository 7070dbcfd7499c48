package com.obnelix.weight

import android.graphics.Point
import android.graphics.RectF
import android.view.Gravity
import android.view.View
import androidx.annotation.LayoutRes

/**
 * One tip of a guide overlay (EasyGuideLayer): the anchor view it points at (shown as a hole in
 * the dim background), the layout of the tip and where the tip sits next to the anchor.
 */
class GuideItem private constructor(val anchor: View) {

    @LayoutRes
    var layoutId: Int = 0
        private set

    /** Gravity.TOP / BOTTOM / LEFT / RIGHT: the side of the anchor the tip sits on. */
    var gravity: Int = Gravity.BOTTOM
        private set

    /** Called once the tip's view is in the overlay, to wire its buttons. */
    var onViewAttachedListener: ((view: View, controller: EasyGuideLayer) -> Unit)? = null
        private set

    /**
     * Moves the tip: it gets the tip's top-left point (already placed by the gravity, in the
     * overlay's coordinates), the anchor's rect and the tip's view (measured).
     */
    var offsetProvider: ((point: Point, rectF: RectF, view: View) -> Unit)? = null
        private set

    fun setLayout(@LayoutRes layoutId: Int): GuideItem {
        this.layoutId = layoutId
        return this
    }

    fun setGravity(gravity: Int): GuideItem {
        this.gravity = gravity
        return this
    }

    fun setOnViewAttachedListener(listener: (view: View, controller: EasyGuideLayer) -> Unit): GuideItem {
        onViewAttachedListener = listener
        return this
    }

    fun setOffsetProvider(provider: (point: Point, rectF: RectF, view: View) -> Unit): GuideItem {
        offsetProvider = provider
        return this
    }

    companion object {
        @JvmStatic
        fun newInstance(anchor: View): GuideItem = GuideItem(anchor)
    }
}
