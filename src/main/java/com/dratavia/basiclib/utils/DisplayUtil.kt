/*
 * Converts density-independent pixels to pixels (10dp at density 3 is 30) and reads the screen
 * width in pixels.
 */
package com.dratavia.basiclib.utils

import android.content.Context

object DisplayUtil {
    @JvmStatic
    fun dip2px(context: Context, dp: Float): Float = dp * context.resources.displayMetrics.density

    @JvmStatic
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels
}
