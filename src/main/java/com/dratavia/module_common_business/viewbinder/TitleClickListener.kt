/*
 * Moves the pager to the page at the stored index whenever the clicked title view is tapped.
 */
package com.dratavia.module_common_business.viewbinder

import android.view.View
import com.dratavia.module_common_business.view.CustomViewPager

internal class TitleClickListener(
    private val viewPager: CustomViewPager?,
    private val index: Int
    ) : View.OnClickListener {

    override fun onClick(v: View?) {
        // A null pager makes the click do nothing.
        viewPager?.setCurrentItem(index)
    }
}
