package com.dratavia.module_common_business.viewbinder

import android.app.Activity
import android.support.v4.app.Fragment
import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.dratavia.commonlib.BaseItemViewBinder
import com.dratavia.commonlib.recyclerview.RecyclerViewBaseViewHolder
import com.dratavia.module_common_business.R
import com.dratavia.module_common_business.data.homepage.MainHomepageEntity.WidgetTotalEntity.SingleWidgetEntity
import com.dratavia.module_common_business.view.CustomViewPager
import com.dratavia.module_common_business.viewbinder.MainHomepageCommonNEW2021_002Binder.PlainTextCellAdapter

/**
 *Explain 标签标题+分页: one title per entry; a title click shows that entry's page
 */
class MainHomepageCommonNEW2021_007Binder(activity: Activity, fragment: Fragment) :
    BaseItemViewBinder<SingleWidgetEntity, RecyclerViewBaseViewHolder>(activity) {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerViewBaseViewHolder {
        return RecyclerViewBaseViewHolder(inflater.inflate(R.layout.common_binder_main_home_new2021_007, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerViewBaseViewHolder, item: SingleWidgetEntity) {
        val cells = item.recommendationContentResponseDTOList.orEmpty()
        val pager = holder.itemView.findViewById<CustomViewPager>(R.id.vp_pages)
        val tabs = holder.itemView.findViewById<LinearLayout>(R.id.ll_tabs)
        holder.itemView.findViewById<TextView>(R.id.txt_title).text = item.locationDescription
        pager.adapter = CellPagerAdapter(PlainTextCellAdapter(mActivity, cells, R.layout.common_item_new2021_002))
        tabs.removeAllViews()
        cells.forEachIndexed { index, cell ->
            val tab = LayoutInflater.from(mActivity).inflate(R.layout.common_item_new2021_007_tab, tabs, false) as TextView
            tab.text = cell.title
            tab.setOnClickListener(TitleClickListener(pager, index))
            tabs.addView(tab)
        }
    }

    /** One page per entry, each the entry's cell view. */
    private class CellPagerAdapter(private val cells: PlainTextCellAdapter) : PagerAdapter() {

        override fun getCount(): Int = cells.itemCount

        override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val holder = cells.createViewHolder(container, 0)
            cells.bindViewHolder(holder, position)
            container.addView(holder.itemView)
            return holder.itemView
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }
    }
}
