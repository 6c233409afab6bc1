package com.dratavia.module_common_business.viewbinder

import android.app.Activity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.dratavia.commonlib.BaseItemViewBinder
import com.dratavia.commonlib.recyclerview.RecyclerViewBaseViewHolder
import com.dratavia.module_common_business.R
import com.dratavia.module_common_business.data.homepage.MainHomepageEntity.WidgetTotalEntity.SingleWidgetEntity
import com.dratavia.module_common_business.viewbinder.MainHomepageCommonNEW2021_002Binder.PlainTextCellAdapter

/**
 *Explain 标题+条目列表（图片、主标题、副标题，点击打开链接）; oldField: entries in recommendationInfoList (老组件)
 */
open class MainHomepageCommonListBinder(activity: Activity, private val oldField: Boolean) :
    BaseItemViewBinder<SingleWidgetEntity, RecyclerViewBaseViewHolder>(activity) {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerViewBaseViewHolder {
        val view = inflater.inflate(R.layout.common_binder_main_home_list, parent, false)
        view.findViewById<RecyclerView>(R.id._cells).layoutManager = LinearLayoutManager(mActivity)
        return RecyclerViewBaseViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerViewBaseViewHolder, item: SingleWidgetEntity) {
        val cells = if (oldField) item.recommendationInfoList else item.recommendationContentResponseDTOList
        holder.itemView.findViewById<TextView>(R.id.txt_title).text = item.locationDescription
        holder.itemView.findViewById<RecyclerView>(R.id._cells).adapter =
            PlainTextCellAdapter(mActivity, cells.orEmpty(), R.layout.common_item_new2021_002)
    }
}

class MainHomepageCommonWLF001Binder(activity: Activity) : MainHomepageCommonListBinder(activity, true)
class MainHomepageCommonWLF002Binder(activity: Activity) : MainHomepageCommonListBinder(activity, true)
class MainHomepageCommonWLF003Binder(activity: Activity) : MainHomepageCommonListBinder(activity, true)
class MainHomepageCommonWLF004Binder(activity: Activity) : MainHomepageCommonListBinder(activity, true)
class MainHomepageCommonWLF005Binder(activity: Activity) : MainHomepageCommonListBinder(activity, true)
class MainHomepageCommonWLF006Binder(activity: Activity) : MainHomepageCommonListBinder(activity, true)
class MainHomepageCommonWLF007Binder(activity: Activity) : MainHomepageCommonListBinder(activity, true)
class MainHomepageCommonWLF008Binder(activity: Activity) : MainHomepageCommonListBinder(activity, true)
class MainHomepageCommonWLF009Binder(activity: Activity) : MainHomepageCommonListBinder(activity, true)
class MainHomepageCommonWLF0010Binder(activity: Activity) : MainHomepageCommonListBinder(activity, true)
class MainHomepageCommonWLF0011Binder(activity: Activity) : MainHomepageCommonListBinder(activity, true)
class MainHomepageCommonWLF0012Binder(activity: Activity) : MainHomepageCommonListBinder(activity, true)

class MainHomepageCommonNEW2021_003Binder(activity: Activity) : MainHomepageCommonListBinder(activity, false)
class MainHomepageCommonNEW2021_004Binder(activity: Activity) : MainHomepageCommonListBinder(activity, false)
class MainHomepageCommonNEW2021_005Binder(activity: Activity) : MainHomepageCommonListBinder(activity, false)
class MainHomepageCommonNEW2021_006Binder(activity: Activity) : MainHomepageCommonListBinder(activity, false)
class MainHomepageCommonNEW2021_008Binder(activity: Activity) : MainHomepageCommonListBinder(activity, false)
class MainHomepageCommonNEW2021_009Binder(activity: Activity) : MainHomepageCommonListBinder(activity, false)
class MainHomepageCommonNEW2021_010Binder(activity: Activity) : MainHomepageCommonListBinder(activity, false)
