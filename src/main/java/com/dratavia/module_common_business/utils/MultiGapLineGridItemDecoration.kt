package com.dratavia.module_common_business.utils

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View
import com.dratavia.basiclib.utils.DisplayUtil

/** Gaps (dp) between the cells of a [spanCount]-column grid, none on its outer edges. */
class MultiGapLineGridItemDecoration(context: Context, private val spanCount: Int, horizontalGap: Int, verticalGap: Int) :
    RecyclerView.ItemDecoration() {

    private val hGap = DisplayUtil.dip2px(context, horizontalGap.toFloat()).toInt()
    private val vGap = DisplayUtil.dip2px(context, verticalGap.toFloat()).toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildLayoutPosition(view)
        val column = position % spanCount
        // Each column gives up an equal share of the gaps, so all cells keep the same width.
        outRect.left = column * hGap / spanCount
        outRect.right = hGap - (column + 1) * hGap / spanCount
        outRect.top = if (position >= spanCount) vGap else 0
    }
}
