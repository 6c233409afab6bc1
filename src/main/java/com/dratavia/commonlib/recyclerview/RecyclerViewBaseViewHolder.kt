/*
 * An open RecyclerView view holder that only wraps an item view.
 */
package com.dratavia.commonlib.recyclerview

import android.support.v7.widget.RecyclerView
import android.view.View

open class RecyclerViewBaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
