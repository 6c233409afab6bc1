// Small stand-in written for this project for the SmartRefreshLayout library (com.scwang.smartrefresh).
package com.scwang.smartrefresh.layout.header

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout

/** A header that, pulled far enough, opens a "second floor" (the TwoLevel state). */
class TwoLevelHeader @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs), RefreshHeader {
    internal var twoLevelEnabled = true
    internal var twoLevelListener: OnTwoLevelListener? = null

    fun setEnableTwoLevel(enabled: Boolean) = apply { twoLevelEnabled = enabled }

    fun setOnTwoLevelListener(listener: OnTwoLevelListener) = apply { twoLevelListener = listener }

    fun interface OnTwoLevelListener {
        /** Returns true to let the layout enter the TwoLevel state. */
        fun onTwoLevel(refreshLayout: RefreshLayout): Boolean
    }
}
