/*
 * Base of the MultiType item binders that keeps the Activity each binder was built with, for
 * subclasses to use.
 */
package com.dratavia.commonlib

import android.app.Activity
import android.support.v7.widget.RecyclerView
import me.drakeet.multitype.ItemViewBinder

abstract class BaseItemViewBinder<T, VH : RecyclerView.ViewHolder>(protected val mActivity: Activity) : ItemViewBinder<T, VH>()
