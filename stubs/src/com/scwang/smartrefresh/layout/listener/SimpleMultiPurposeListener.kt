// Small stand-in written for this project for the SmartRefreshLayout library (com.scwang.smartrefresh).
package com.scwang.smartrefresh.layout.listener

import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState

/**
 * The library's listener also has footer and release callbacks, absent here.
 */
open class SimpleMultiPurposeListener {
    open fun onRefresh(refreshLayout: RefreshLayout) {}

    open fun onLoadMore(refreshLayout: RefreshLayout) {}

    open fun onHeaderMoving(header: RefreshHeader?, isDragging: Boolean, percent: Float, offset: Int, headerHeight: Int, maxDragHeight: Int) {}

    open fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {}
}
