package com.dratavia.module_common_business.utils

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View
import com.dratavia.basiclib.utils.DisplayUtil

/** A gap (dp) above every item of a vertical list but the first. */
class SingleLineLinearlayoutDecoration(context: Context, gap: Int) : RecyclerView.ItemDecoration() {

    private val gapPx = DisplayUtil.dip2px(context, gap.toFloat()).toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.top = if (parent.getChildLayoutPosition(view) > 0) gapPx else 0
    }
}
