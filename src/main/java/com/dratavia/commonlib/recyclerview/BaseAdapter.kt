package com.dratavia.commonlib.recyclerview

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

/** An adapter showing each of mDatas with the same item layout; subclasses bind the items. */
abstract class BaseAdapter<T>(protected val mContext: Context, protected val mDatas: List<T>, private val layout: Int) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        RecyclerViewBaseViewHolder(LayoutInflater.from(mContext).inflate(layout, parent, false))

    override fun getItemCount() = mDatas.size
}
