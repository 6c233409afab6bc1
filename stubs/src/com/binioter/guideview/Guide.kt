// Small stand-in written for this project for the GuideView library (com.binioter.guideview).
package com.binioter.guideview

import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout

/** A dimming mask over the activity that leaves the target clear and shows the components around it; a tap dismisses it. */
class Guide internal constructor() {
    internal var target: View? = null
    internal var maskAlpha = 0
    internal var circle = false
    internal var padding = 0
    internal var listener: GuideBuilder.OnVisibilityChangedListener? = null
    internal val components = mutableListOf<Component>()
    private var mask: View? = null

    fun show(activity: Activity) {
        if (mask != null) return
        val density = activity.resources.displayMetrics.density
        val hole = RectF()
        target?.let {
            val location = IntArray(2)
            it.getLocationInWindow(location)
            hole.set(location[0].toFloat(), location[1].toFloat(), location[0] + it.width.toFloat(), location[1] + it.height.toFloat())
            hole.inset(-padding * density, -padding * density)
        }
        val view = Mask(activity, hole, density)
        components.forEach { view.addView(it.getView(activity.layoutInflater), WRAP_CONTENT, WRAP_CONTENT) }
        (activity.window.decorView as ViewGroup).addView(view, MATCH_PARENT, MATCH_PARENT)
        mask = view
        listener?.onShown()
    }

    fun dismiss() {
        val view = mask ?: return
        (view.parent as? ViewGroup)?.removeView(view)
        mask = null
        listener?.onDismiss()
    }

    private inner class Mask(context: Context, private val hole: RectF, private val density: Float) : FrameLayout(context) {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.argb(maskAlpha, 0, 0, 0) }

        init {
            setWillNotDraw(false)
            setOnClickListener { dismiss() }
        }

        override fun onDraw(canvas: Canvas) {
            val path = Path().apply { fillType = Path.FillType.EVEN_ODD }
            path.addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
            if (circle) path.addCircle(hole.centerX(), hole.centerY(), maxOf(hole.width(), hole.height()) / 2, Path.Direction.CW)
            else path.addRect(hole, Path.Direction.CW)
            canvas.drawPath(path, paint)
        }

        /** Child i is the view of components[i]. */
        override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                val component = components[i]
                val width = child.measuredWidth
                val height = child.measuredHeight
                val x = when (component.getFitPosition()) {
                    Component.FIT_START -> hole.left
                    Component.FIT_END -> hole.right - width
                    else -> hole.centerX() - width / 2
                } + component.getXOffset() * density
                val y = (if (component.getAnchor() == Component.ANCHOR_TOP) hole.top - height else hole.bottom) + component.getYOffset() * density
                child.layout(x.toInt(), y.toInt(), x.toInt() + width, y.toInt() + height)
            }
        }
    }
}
