package com.obnelix.weight

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.RectF
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout

/**
 * A guide overlay over a screen area: the area is dimmed except for holes over the anchors of the
 * items, and each item's tip layout is placed next to its anchor. It covers the given ViewGroup
 * (laid over it in the window, so any kind of ViewGroup works) and stays until dismiss() or, when
 * allowed, a tap outside the tips.
 */
class EasyGuideLayer private constructor(private val container: ViewGroup) {

    private var guideColor = Color.parseColor("#B3000000")
    private var dismissOnClickOutside = true
    private val items = mutableListOf<GuideItem>()
    private var overlay: GuideOverlay? = null

    fun setBackgroundColor(color: Int): EasyGuideLayer {
        guideColor = color
        return this
    }

    fun setDismissOnClickOutside(dismiss: Boolean): EasyGuideLayer {
        dismissOnClickOutside = dismiss
        return this
    }

    fun addItem(item: GuideItem): EasyGuideLayer {
        items.add(item)
        return this
    }

    /**
     * Adds the overlay on top of the window's content; a second call while it is shown does
     * nothing.
     */
    fun show() {
        if (overlay != null) return
        val root = container.rootView as? ViewGroup ?: container
        val layer = GuideOverlay(container.context)
        overlay = layer
        root.addView(layer, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        val inflater = LayoutInflater.from(container.context)
        for (item in items) {
            val view = inflater.inflate(item.layoutId, layer, false)
            layer.addTip(view, item)
            item.onViewAttachedListener?.invoke(view, this)
        }
    }

    fun dismiss() {
        val layer = overlay ?: return
        overlay = null
        (layer.parent as? ViewGroup)?.removeView(layer)
    }

    @SuppressLint("ViewConstructor")
    private inner class GuideOverlay(context: Context) : FrameLayout(context) {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        private val tips = mutableListOf<Pair<View, GuideItem>>()
        private val area = RectF()
        private val holes = mutableListOf<RectF>()

        /** The screen may still move under the overlay (first layout, scrolling): follow it. */
        private val followAnchors = ViewTreeObserver.OnPreDrawListener {
            if (rectOf(container) != area || tips.indices.any { rectOf(tips[it].second.anchor) != holes.getOrNull(it) }) {
                place()
                invalidate()
            }
            true
        }

        init {
            setWillNotDraw(false)
            isClickable = true
        }

        override fun onAttachedToWindow() {
            super.onAttachedToWindow()
            viewTreeObserver.addOnPreDrawListener(followAnchors)
        }

        override fun onDetachedFromWindow() {
            viewTreeObserver.removeOnPreDrawListener(followAnchors)
            super.onDetachedFromWindow()
        }

        fun addTip(view: View, item: GuideItem) {
            tips.add(view to item)
            addView(view)
        }

        /** The rect of a view in this overlay's coordinates. */
        private fun rectOf(view: View): RectF {
            val own = IntArray(2)
            val other = IntArray(2)
            getLocationInWindow(own)
            view.getLocationInWindow(other)
            val left = (other[0] - own[0]).toFloat()
            val top = (other[1] - own[1]).toFloat()
            return RectF(left, top, left + view.width, top + view.height)
        }

        override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
            super.onLayout(changed, left, top, right, bottom)
            place()
        }

        /** Cuts the holes over the anchors and puts each tip next to its anchor. */
        private fun place() {
            area.set(rectOf(container))
            holes.clear()
            for ((view, item) in tips) {
                val anchor = rectOf(item.anchor)
                holes.add(anchor)
                val point = when (item.gravity) {
                    Gravity.TOP -> Point(anchor.left.toInt(), (anchor.top - view.measuredHeight).toInt())
                    Gravity.LEFT, Gravity.START -> Point((anchor.left - view.measuredWidth).toInt(), anchor.top.toInt())
                    Gravity.RIGHT, Gravity.END -> Point(anchor.right.toInt(), anchor.top.toInt())
                    else -> Point(anchor.left.toInt(), anchor.bottom.toInt())
                }
                item.offsetProvider?.invoke(point, anchor, view)
                view.layout(point.x, point.y, point.x + view.measuredWidth, point.y + view.measuredHeight)
            }
        }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            // The covered area, less the holes over the anchors.
            val path = Path()
            path.fillType = Path.FillType.EVEN_ODD
            path.addRect(area, Path.Direction.CW)
            for (hole in holes) {
                path.addRect(hole, Path.Direction.CW)
            }
            paint.color = guideColor
            canvas.drawPath(path, paint)
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouchEvent(event: MotionEvent): Boolean {
            // Touches that reach the overlay missed the tips: they never go through to the screen.
            if (event.actionMasked == MotionEvent.ACTION_UP && dismissOnClickOutside) {
                dismiss()
            }
            return true
        }
    }

    companion object {
        @JvmStatic
        fun with(parent: ViewGroup): EasyGuideLayer = EasyGuideLayer(parent)
    }
}
