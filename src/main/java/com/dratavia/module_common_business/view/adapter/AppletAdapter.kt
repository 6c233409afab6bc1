/*
 * Binds each applet entry into a grid cell. A regular entry shows its name, a rounded background
 * filled with its own colour, and a small icon loaded from the network. An entry flagged as the
 * "other" item shows a fixed label and a static more icon instead. Tapping the "other" entry opens
 * the mini app list page through CommonBusinessUtils.navigatorVirtualWeb. Tapping a regular entry
 * sets a child URL type on it and passes it, with the current application user, to
 * CommonBusinessUtils.checkAuth.
 */
package com.dratavia.module_common_business.view.adapter

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.request.RequestOptions
import com.dratavia.basiclib.utils.DisplayUtil
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.module_common_business.R
import com.dratavia.module_common_business.config.AppConfig
import com.dratavia.module_common_business.data.homepage.MainHomepageEntity
import com.dratavia.module_common_business.utils.CommonBusinessUtils
import com.dratavia.module_common_business.utils.loadNetUrl
import com.dratavia.module_common_business.utils.setOnVoidFastClickListener
import com.noober.background.drawable.DrawableCreator

/**
 *Explain 小程序入口列表，"其他"项打开全部应用列表
 */
class AppletAdapter(context: Context, list: List<MainHomepageEntity.AppletEntity>, layout: Int) :
        BaseAdapter<MainHomepageEntity.AppletEntity>(context, list, layout) {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = mDatas[position]
        // A missing background colour falls back to white. Any other value goes to
        // Color.parseColor, which throws IllegalArgumentException on a string it cannot parse.
        var color = data.applyImgBackground
        if (color == null) {
            color = "#FFFFFF"
        }
        if (data.isOther) {
            holder.itemView.findViewById<TextView>(R.id.txt_applet_name).text = "全部应用"
            val drawable = DrawableCreator.Builder()
                    .setCornersRadius(DisplayUtil.dip2px(mContext, 45f))
                    .setSolidColor(Color.parseColor(color))
                    .setStrokeColor(Color.parseColor("#999999"))
                    .setStrokeWidth(1f)
                    .build()
            holder.itemView.findViewById<ImageView>(R.id.img_background).setBackgroundResource(R.drawable.icon_more_new)
            // The centre image is cleared so that a recycled holder which showed a network icon
            // does not keep it under the more icon.
            holder.itemView.findViewById<ImageView>(R.id.img_center).setImageDrawable(null)
        } else {
            holder.itemView.findViewById<TextView>(R.id.txt_applet_name).text = data.applyName
            val drawable = DrawableCreator.Builder()
                    .setCornersRadius(DisplayUtil.dip2px(mContext, 45f))
                    .setSolidColor(Color.parseColor(color))
                    .build()
            holder.itemView.findViewById<ImageView>(R.id.img_background).background = drawable
            holder.itemView.findViewById<ImageView>(R.id.img_center)
                    .loadNetUrl(mContext, data.applySmallImg, RequestOptions())
        }

        holder.itemView.setOnVoidFastClickListener {
            if (data.isOther) {
                CommonBusinessUtils.navigatorVirtualWeb(mContext, "/miniAppList", true, true, null)
            } else {
                val user = AppConfig.getApplicationUser()
                // The list item itself is changed before checkAuth, so the child URL type stays
                // set on that entry after the tap.
                data.urlTypeChild = "APPLY_HOME"
                CommonBusinessUtils.checkAuth(user, null, data, mContext)
            }
        }
    }
}
