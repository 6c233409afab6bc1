/*
 * Binds a HeaderEntity to the header row of the home page list. It fills in the area name, a
 * center-cropped background image, a horizontal row of banner images built in code, a five-column
 * grid of applets and an announcement line. Each bind rebuilds the banner images and replaces the
 * applet adapter, so a recycled row shows only the new item's data.
 */
package com.dratavia.ideallife.func.main.viewbinder

import android.app.Activity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.request.RequestOptions
import com.dratavia.basiclib.utils.DisplayUtil
import com.dratavia.commonlib.BaseItemViewBinder
import com.dratavia.commonlib.recyclerview.RecyclerViewBaseViewHolder
import com.dratavia.ideallife.R
import com.dratavia.module_common_business.data.homepage.MainHomepageEntity.HeaderEntity
import com.dratavia.module_common_business.utils.CommonBusinessUtils
import com.dratavia.module_common_business.utils.loadNetUrl
import com.dratavia.module_common_business.utils.loadRoundImage
import com.dratavia.module_common_business.utils.setOnVoidFastClickListener
import com.dratavia.module_common_business.view.adapter.AppletAdapter

/** The home page's header: area name, background, banner cells, applets and the announcement. */
class HomepageHeaderBinder(activity: Activity) : BaseItemViewBinder<HeaderEntity, RecyclerViewBaseViewHolder>(activity) {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerViewBaseViewHolder {
        val holder = RecyclerViewBaseViewHolder(inflater.inflate(R.layout.item_homepage_header, parent, false))
        // The grid layout manager is set once per holder, and each bind only swaps the adapter.
        holder.itemView.findViewById<RecyclerView>(R.id.rv_header_applet).layoutManager = GridLayoutManager(mActivity, 5)
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerViewBaseViewHolder, item: HeaderEntity) {
        val view = holder.itemView
        view.findViewById<TextView>(R.id.txt_header_area).text = item.areaName
        view.findViewById<ImageView>(R.id.img_header_background).loadNetUrl(mActivity, item.bannerImgUrl, RequestOptions().centerCrop())

        val banner = view.findViewById<LinearLayout>(R.id.ll_header_banner)
        // Clearing first keeps a recycled row from holding on to the previous item's banners.
        banner.removeAllViews()
        // 300dp converted to pixels, for example 900 at density 3, and each image gets an end
        // margin of a twentieth of that, 45 pixels.
        val bannerWidth = DisplayUtil.dip2px(mActivity, 300f).toInt()
        item.banner.orEmpty().forEach { cell ->
            val image = ImageView(mActivity)
            image.contentDescription = cell.title
            image.setBackgroundResource(R.color.placeholder)
            // Each banner image is bannerWidth wide and as tall as the row.
            banner.addView(image, LinearLayout.LayoutParams(bannerWidth, ViewGroup.LayoutParams.MATCH_PARENT).apply { marginEnd = bannerWidth / 20 })
            image.loadRoundImage(mActivity, cell.imgUrl, 8)
            // A tap opens the cell's link through CommonBusinessUtils.goLink.
            image.setOnVoidFastClickListener { CommonBusinessUtils.goLink(mActivity, cell) }
        }
        // A null or empty banner list leaves no children, so the row is hidden.
        banner.visibility = if (banner.childCount > 0) View.VISIBLE else View.GONE

        view.findViewById<RecyclerView>(R.id.rv_header_applet).adapter =
            AppletAdapter(mActivity, item.applet.orEmpty(), R.layout.common_item_applet)

        val announcement = view.findViewById<TextView>(R.id.txt_header_announcement)
        announcement.text = item.announcement
        // Hidden when the announcement is null or empty.
        announcement.visibility = if (item.announcement.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}
