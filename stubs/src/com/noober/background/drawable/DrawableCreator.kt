// Small stand-in written for this project for the BackgroundLibrary (com.noober.background).
package com.noober.background.drawable

import android.graphics.drawable.GradientDrawable

object DrawableCreator {
    class Builder {
        private val drawable = GradientDrawable()
        private var strokeColor = 0
        private var strokeWidth = 0f

        fun setCornersRadius(radius: Float) = apply { drawable.cornerRadius = radius }

        fun setSolidColor(color: Int) = apply { drawable.setColor(color) }

        fun setStrokeColor(color: Int) = apply { strokeColor = color }

        fun setStrokeWidth(width: Float) = apply { strokeWidth = width }

        /**
         * Returns this builder's single drawable on every call; the library creates a new one.
         */
        fun build(): GradientDrawable = drawable.apply { if (strokeWidth > 0) setStroke(strokeWidth.toInt(), strokeColor) }
    }
}
