// Small stand-in written for this project for the GuideView library (com.binioter.guideview).
package com.binioter.guideview

import android.view.View

class GuideBuilder {
    private val guide = Guide()

    interface OnVisibilityChangedListener {
        fun onShown()

        fun onDismiss()
    }

    fun setTargetView(view: View) = apply { guide.target = view }

    /** Mask opacity, 0-255. */
    fun setAlpha(alpha: Int) = apply { guide.maskAlpha = alpha }

    /** 1 clears a circle around the target, any other value a rectangle. */
    fun setHighTargetGraphStyle(style: Int) = apply { guide.circle = style == 1 }

    /** Padding in dp around the cleared target area. */
    fun setHighTargetPadding(padding: Int) = apply { guide.padding = padding }

    fun setOnVisibilityChangedListener(listener: OnVisibilityChangedListener) = apply { guide.listener = listener }

    fun addComponent(component: Component) = apply { guide.components += component }

    fun createGuide() = guide
}
