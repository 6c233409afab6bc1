// Small stand-in written for this project for the SmartRefreshLayout library (com.scwang.smartrefresh).
package com.scwang.smartrefresh.layout.api

import android.view.View

interface RefreshLayout {
    val layout: View

    fun finishRefresh(delay: Int): RefreshLayout

    fun finishLoadMore(delay: Int): RefreshLayout
}

/** Marks the child of SmartRefreshLayout that is its header. */
interface RefreshHeader
