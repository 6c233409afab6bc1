/*
 * Renders a homepage widget with a title above a row of three cards. Each card has a rounded
 * image, a title, a participation count, and a click that passes its entry to
 * CommonBusinessUtils.goLink. The holder is inflated from a fixed layout, and onBindViewHolder
 * fills it from the widget's recommendation list on each bind. Cards are drawn only when that list
 * holds at least three entries, and entries past the third are ignored.
 */
package com.dratavia.module_common_business.viewbinder

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dratavia.commonlib.BaseItemViewBinder
import com.dratavia.commonlib.recyclerview.RecyclerViewBaseViewHolder
import com.dratavia.module_common_business.R
import com.dratavia.module_common_business.data.homepage.MainHomepageEntity
import com.dratavia.module_common_business.utils.CommonBusinessUtils
import com.dratavia.module_common_business.utils.loadRoundImage

/**
 *Explain 标题下面带3列卡片的
 */
class MainHomepageCommonNEW2021_001Binder(activity: Activity) :
        BaseItemViewBinder<MainHomepageEntity.WidgetTotalEntity.SingleWidgetEntity, RecyclerViewBaseViewHolder>(activity) {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerViewBaseViewHolder {
        return RecyclerViewBaseViewHolder(inflater.inflate(R.layout.common_binder_main_home_new2021_001, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerViewBaseViewHolder, item: MainHomepageEntity.WidgetTotalEntity.SingleWidgetEntity) {
        val data = item.recommendationContentResponseDTOList
        // The title is set before the size checks, so it shows even when the card row is hidden.
        holder.itemView.findViewById<TextView>(R.id.txt_title).text = item.locationDescription
        // With fewer than three items the cards are invisible, so a recycled holder shows none of an
        // earlier bind's cards.
        holder.itemView.findViewById<View>(R.id.ll_cards).visibility = if (data == null || data.size < 3) View.INVISIBLE else View.VISIBLE
        if (data == null || data.isEmpty()) {
            return
        }
        // A list of one or two entries also returns here. Past this point, list[0] to list[2] all
        // exist, so the fixed indexing below stays in range.
        if (data.size < 3) {
            return
        }
        // only the first three cards are shown
        val list = if (data.size > 3) data.subList(0, 3) else data
        // Each listener captures its entry from list, so a card opens the same entry whose image
        // and title it shows.
        holder.itemView.findViewById<LinearLayout>(R.id.fl_1).setOnClickListener { CommonBusinessUtils.goLink(mActivity, list[0]) }
        holder.itemView.findViewById<ImageView>(R.id.img_bg_1).loadRoundImage(mActivity, list[0].imgUrl, 14)
        holder.itemView.findViewById<ImageView>(R.id.img_bg_2).loadRoundImage(mActivity, list[1].imgUrl, 14)
        holder.itemView.findViewById<ImageView>(R.id.img_bg_3).loadRoundImage(mActivity, list[2].imgUrl, 14)
        holder.itemView.findViewById<LinearLayout>(R.id.fl_2).setOnClickListener { CommonBusinessUtils.goLink(mActivity, list[1]) }
        holder.itemView.findViewById<LinearLayout>(R.id.fl_3).setOnClickListener { CommonBusinessUtils.goLink(mActivity, list[2]) }
        holder.itemView.findViewById<TextView>(R.id.txt_main_1).text = list[0].title
        // The sub text is the card's hot value followed by 人参与; for example, a hot of 25 shows as
        // 25人参与.
        holder.itemView.findViewById<TextView>(R.id.txt_sub_1).text = "${list[0].hot}人参与"
        holder.itemView.findViewById<TextView>(R.id.txt_main_2).text = list[1].title
        holder.itemView.findViewById<TextView>(R.id.txt_sub_2).text = "${list[1].hot}人参与"
        holder.itemView.findViewById<TextView>(R.id.txt_main_3).text = list[2].title
        holder.itemView.findViewById<TextView>(R.id.txt_sub_3).text = "${list[2].hot}人参与"
    }
}
