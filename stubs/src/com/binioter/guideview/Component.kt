// Small stand-in written for this project for the GuideView library (com.binioter.guideview).
package com.binioter.guideview

import android.view.LayoutInflater
import android.view.View

/** A view shown next to the highlighted target: above or below it, aligned to its start, centre or end. */
interface Component {
    fun getView(inflater: LayoutInflater): View
    fun getAnchor(): Int
    fun getFitPosition(): Int
    /** Offsets in dp. */
    fun getXOffset(): Int
    fun getYOffset(): Int

    companion object {
        const val ANCHOR_TOP = 1
        const val ANCHOR_BOTTOM = 2
        const val FIT_START = 1
        const val FIT_CENTER = 2
        const val FIT_END = 3
    }
}
