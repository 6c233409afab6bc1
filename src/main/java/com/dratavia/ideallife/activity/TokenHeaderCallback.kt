/*
 * Handles a token lookup for the main activity. A non-empty token becomes the "access-token"
 * header and starts a user-project request. On success, that request sets the town and area
 * headers, the AppConfig fields and the activity's login state. It then shows the project-choice
 * dialog, sets up call and receiver handling or switches the tab, and reloads the cache when
 * needRefresh is set. An empty token marks both the activity and AppConfig as logged out.
 */
package com.dratavia.ideallife.activity

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.commonservice.network.GTNetworkManager
import com.dratavia.module_common_business.config.AppConfig
import com.dratavia.module_common_business.utils.CommonBusinessUtils
import com.sollenia.sdk.manager.CallbackManager
import com.sollenia.sdk.util.GsonUtil

class TokenHeaderCallback(private val mainActivity: MainNativeActivity, private val needRefresh: Boolean) : CallbackManager.Callback {
    override fun onFailed(code: String, message: String) {
        super.onFailed(code, message)
    }

    override fun onProgress(progress: Int, code: String, message: String) {
        super.onProgress(progress, code, message)
    }

    override fun onSuccess(result: Any?) {
        val token: String = GsonUtil.getString(result as JsonElement?, "")
        if (!token.isNullOrEmpty()) {
            GTNetworkManager.getInstance().addHeader("access-token", token)
            CommonBusinessUtils.getUserProject(object : CallbackManager.Callback {

                override fun onFailed(code: String, message: String) {
                    super.onFailed(code, message)
                }

                override fun onProgress(progress: Int, code: String, message: String) {
                    super.onProgress(progress, code, message)
                }

                override fun onSuccess(result: Any?) {
                    // The id is read with toString(), which for a JSON string keeps its quotes,
                    // while areaName and areaId use asString.
                    val params = GsonUtils.fromJson2<JsonObject>(result.toString(), JsonObject::class.java)
                    GTNetworkManager.getInstance().addHeader("Shop-townId", params["id"].toString())
                    AppConfig.currentTownId = params["id"].toString()
                    AppConfig.currentAreaName = params["areaName"].asString
                    mainActivity.lastTownId = AppConfig.currentTownId
                    AppConfig.currentAreaId = params["areaId"].asString
                    GTNetworkManager.getInstance().addHeader("Shop-areaId", AppConfig.currentAreaId ?: "")
                    // Logged in means the activity's user has a non-empty phone; a null user
                    // counts as logged out.
                    mainActivity.isLogin = !mainActivity.mUser?.userPhone.isNullOrEmpty()
                    AppConfig.login = mainActivity.isLogin
                    mainActivity.showProjectChooseDialg(AppConfig.currentAreaId)
                    if (mainActivity.isLogin) {
                        mainActivity.dealWithSip()
                        mainActivity.dealWithReceiver()
                    } else {
                        mainActivity.switchTalBack(0)
                    }
                    if (needRefresh) {
                        mainActivity.loadCache()
                    }
                }
            })
        } else {
            mainActivity.isLogin = false
            AppConfig.login = false
        }
        // This branch runs with isLogin as it stands when getUserProject returns, so the project
        // callback may repeat it with the recomputed value.
        if (mainActivity.isLogin) {
            mainActivity.dealWithSip()
            mainActivity.dealWithReceiver()
        } else {
            mainActivity.switchTalBack(0)
        }
    }


}
