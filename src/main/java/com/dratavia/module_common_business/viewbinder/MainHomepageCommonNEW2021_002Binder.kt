/*
 * Renders a homepage widget as a two-column grid of cells, each showing a rounded image, a main
 * title and a subtitle. Tapping a cell passes its entry to CommonBusinessUtils.goLink. The binder
 * inflates a layout that holds a nested RecyclerView. On every bind it gives that RecyclerView a
 * new two-span GridLayoutManager and a new PlainTextCellAdapter built over the widget's
 * recommendation list.
 */
package com.dratavia.module_common_business.viewbinder

import android.app.Activity
import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dratavia.commonlib.BaseItemViewBinder
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.commonlib.recyclerview.RecyclerViewBaseViewHolder
import com.dratavia.module_common_business.R
import com.dratavia.module_common_business.data.homepage.MainHomepageEntity
import com.dratavia.module_common_business.utils.CommonBusinessUtils
import com.dratavia.module_common_business.utils.MultiGapLineGridItemDecoration
import com.dratavia.module_common_business.utils.loadRoundImage

/**
 *Explain 主标题+子标题+图片
 */
class MainHomepageCommonNEW2021_002Binder(activity: Activity) :
        BaseItemViewBinder<MainHomepageEntity.WidgetTotalEntity.SingleWidgetEntity, RecyclerViewBaseViewHolder>(activity) {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerViewBaseViewHolder {
        return RecyclerViewBaseViewHolder(inflater.inflate(R.layout.common_binder_main_home_new2021_002, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerViewBaseViewHolder, item: MainHomepageEntity.WidgetTotalEntity.SingleWidgetEntity) {
        val recyclerview = holder.itemView.findViewById<RecyclerView>(R.id._cells)
        // With 2 spans, a list of 5 entries lays out as three rows, and the last row holds one
        // cell.
        val gridLayoutManager = GridLayoutManager(mActivity, 2)
        recyclerview.layoutManager = gridLayoutManager
        // Decorations stack on a RecyclerView, so adding one on every rebind of a recycled holder
        // would widen the gaps each time. The count check keeps a single
        // MultiGapLineGridItemDecoration with 2 columns and gap values of 12 and 12.
        if (recyclerview.itemDecorationCount == 0) {
            recyclerview.addItemDecoration(MultiGapLineGridItemDecoration(mActivity, 2, 12, 12))
        }
        val data = item.recommendationContentResponseDTOList
        // On null or empty data the adapter is removed, so a recycled holder shows no cells of its
        // earlier widget.
        if (data == null || data.isEmpty()) {
            recyclerview.adapter = null
            return
        }
        val cellAdapter = PlainTextCellAdapter(mActivity, data, R.layout.common_item_new2021_002)
        recyclerview.adapter = cellAdapter
        cellAdapter.notifyDataSetChanged()
    }

    /**
     *Explain 样式2的部件适配器
     */
    class PlainTextCellAdapter(context: Context, list: List<MainHomepageEntity.WidgetTotalEntity.CellWidgetEntity>, layout: Int) :
            BaseAdapter<MainHomepageEntity.WidgetTotalEntity.CellWidgetEntity>(context, list, layout) {
        /**
         * Each cell reads its entry by position from the list the binder passed in, and its click
         * listener captures that entry.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val data = mDatas[position]
            holder.itemView.findViewById<ImageView>(R.id.img_apply).loadRoundImage(mContext, data.imgUrl, 7)
            holder.itemView.findViewById<TextView>(R.id.txt_main_title).text = data.title
            holder.itemView.findViewById<TextView>(R.id.txt_sub_title).text = data.subheading
            holder.itemView.setOnClickListener { CommonBusinessUtils.goLink(mContext, data) }
        }
    }
}
