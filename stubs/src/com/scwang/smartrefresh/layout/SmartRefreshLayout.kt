// Small stand-in written for this project for the SmartRefreshLayout library (com.scwang.smartrefresh).
package com.scwang.smartrefresh.layout

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.header.TwoLevelHeader
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener

/**
 * Pull-down-to-refresh container. The header (the [RefreshHeader] child) stays put behind the content
 * (the other child), which moves down as it is pulled. Pulling up to load more is not supported.
 */
class SmartRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), RefreshLayout {
    private var refreshEnabled = true
    private var listener: SimpleMultiPurposeListener? = null
    private var state = RefreshState.None
    private var downY = 0f
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    override val layout: View get() = this

    fun setEnableRefresh(enabled: Boolean) = apply { refreshEnabled = enabled }

    /** Load more is never offered, so there is nothing to switch. */
    fun setEnableLoadMore(enabled: Boolean) = this

    fun setOnMultiPurposeListener(listener: SimpleMultiPurposeListener) = apply { this.listener = listener }

    override fun finishRefresh(delay: Int) = apply {
        // Goes straight from Refreshing to None after the delay, while the library first passes
        // through its refresh-finish state.
        postDelayed({ if (state == RefreshState.Refreshing) close() }, delay.toLong())
    }

    /**
     * Returns at once and does nothing, unlike the library, where it ends a running load-more;
     * here no load-more ever starts.
     */
    override fun finishLoadMore(delay: Int) = this

    private fun child(header: Boolean): View? = (0 until childCount).map(::getChildAt).firstOrNull { (it is RefreshHeader) == header }

    /** The header's height when its layout gives an exact one, else 60dp (a second-floor header fills the layout). */
    private fun headerHeight() = child(true)?.layoutParams?.height?.takeIf { it > 0 } ?: (60 * resources.displayMetrics.density).toInt()

    private fun canPull() = refreshEnabled && state == RefreshState.None && child(false)?.canScrollVertically(-1) == false

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) downY = ev.y
        return state == RefreshState.TwoLevel ||
            ev.actionMasked == MotionEvent.ACTION_MOVE && canPull() && ev.y - downY > touchSlop
    }

    /** A touch in the TwoLevel state closes the second floor. */
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = ev.y
                return canPull() || state == RefreshState.TwoLevel
            }
            MotionEvent.ACTION_MOVE -> if (state != RefreshState.TwoLevel) drag((ev.y - downY).toInt())
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> release()
        }
        return true
    }

    private fun drag(dy: Int) {
        val height = headerHeight()
        val offset = dy.coerceIn(0, MAX_DRAG_RATE * height)
        val twoLevel = (child(true) as? TwoLevelHeader)?.twoLevelEnabled == true
        setState(
            when {
                twoLevel && offset >= TWO_LEVEL_RATE * height -> RefreshState.ReleaseToTwoLevel
                offset >= height -> RefreshState.ReleaseToRefresh
                else -> RefreshState.PullDownToRefresh
            }
        )
        moveTo(offset, true)
    }

    private fun release() {
        when {
            state == RefreshState.ReleaseToRefresh -> {
                setState(RefreshState.Refreshing)
                moveTo(headerHeight(), false)
                listener?.onRefresh(this)
            }
            state == RefreshState.ReleaseToTwoLevel && (child(true) as TwoLevelHeader).twoLevelListener?.onTwoLevel(this) != false -> {
                setState(RefreshState.TwoLevel)
                moveTo(height, false)
            }
            else -> close()
        }
    }

    private fun close() {
        moveTo(0, false)
        setState(RefreshState.None)
    }

    /**
     * Sets the content offset in one step, so release, refresh and close jump into place, where
     * the library animates them.
     */
    private fun moveTo(offset: Int, dragging: Boolean) {
        child(false)?.translationY = offset.toFloat()
        val height = headerHeight()
        listener?.onHeaderMoving(child(true) as RefreshHeader?, dragging, offset.toFloat() / height, offset, height, MAX_DRAG_RATE * height)
    }

    private fun setState(newState: RefreshState) {
        val oldState = state
        if (oldState == newState) return
        state = newState
        listener?.onStateChanged(this, oldState, newState)
    }

    private companion object {
        const val MAX_DRAG_RATE = 3
        const val TWO_LEVEL_RATE = 1.9f
    }
}
