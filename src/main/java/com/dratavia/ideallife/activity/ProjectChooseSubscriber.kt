/*
 * When the room-verification result has a false flag, shows a dialog inviting the user to add a
 * house in the returned area. The area last prompted is saved under "popAreaId", so a repeat
 * response for that same area returns before showing anything. Confirming opens the
 * building-chooser web page for the area id and name.
 */
package com.dratavia.ideallife.activity

import android.content.Context

import com.dratavia.ideallife.R
import com.dratavia.module_common_business.CommSubscriber
import com.dratavia.module_common_business.UserInfoHelper
import com.dratavia.module_common_business.data.owner.VerifyRoomEntity
import com.dratavia.module_common_business.utils.CommonBusinessUtils
import com.dratavia.module_common_business.view.GTDialog
import com.dratavia.platform.network.entities.BaseResponse

class ProjectChooseSubscriber(private val mainActivity: MainNativeActivity, private val areaId: String, context: Context, text: String) : CommSubscriber<BaseResponse<VerifyRoomEntity>>(context, text) {
    override fun onResponse(response: BaseResponse<VerifyRoomEntity>) {
        if (!response.data.flag) {
            // Prompt only once for the same area
            val lastPopAreaId = UserInfoHelper.getString("popAreaId")
            // A missing or empty saved id, or a different area, stores the current id and goes on
            // to the dialog.
            if (lastPopAreaId.isNullOrEmpty()) {
                UserInfoHelper.putString("popAreaId", areaId)
            } else if (lastPopAreaId == areaId) {
                return
            } else {
                UserInfoHelper.putString("popAreaId", areaId)
            }
            GTDialog.Builder(mainActivity).setTitle("欢迎来到" + response.data.areaName).setContent("为更好地体验全部服务，请先添加房屋").setLayoutId(R.layout.common_project_choose_dialog).setOnCancelListener("我来观光，随便看看", ProjectChooseCancelListener).setOnEnsureListener("添加房屋"
            ) {
                CommonBusinessUtils.navigatorVirtualWeb(mContext, "/chooseBuilding?areaId=$areaId&areaName=" + response.data.areaName, true, true, null)
            }.show()

        }
    }
}
