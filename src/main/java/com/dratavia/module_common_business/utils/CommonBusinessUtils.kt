package com.dratavia.module_common_business.utils

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.commonservice.network.GTNetworkManager
import com.dratavia.module_common_business.api.UserInfoApiService
import com.dratavia.module_common_business.config.AppConfig
import com.dratavia.module_common_business.data.homepage.MainHomepageEntity.AppletEntity
import com.dratavia.module_common_business.data.homepage.MainHomepageEntity.WidgetTotalEntity.CellWidgetEntity
import com.dratavia.module_common_business.data.owner.UserEntity
import com.dratavia.platform.router.NavRouter
import com.sollenia.sdk.manager.CallbackManager
import com.sollenia.sdk.manager.WebViewManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object CommonBusinessUtils {

    private const val INDEX_URL = "file:///android_asset/main/index.html"

    /** Shows the H5 route [path] in the main web view. */
    @JvmOverloads
    fun navigatorVirtualWeb(
        context: Context,
        path: String,
        needLogin: Boolean = false,
        newPage: Boolean = false,
        params: Map<String, Any>? = null
    ) {
        val web = WebViewManager.main ?: return
        web.loadUrl((web.url ?: INDEX_URL).substringBefore('#') + "#" + path)
        web.visibility = View.VISIBLE
    }

    /** A web address opens in the link page, anything else as an H5 route. */
    fun goLink(context: Context, cell: CellWidgetEntity) {
        val link = cell.linkUrl
        if (link.isNullOrEmpty()) return
        if (link.startsWith("http://") || link.startsWith("https://")) {
            NavRouter.getInstance()
                .withString("EXTRA_PARAMS", GsonUtils.toJson(mapOf("url" to link)))
                .toUri(context, "/gt/link")
        } else {
            navigatorVirtualWeb(context, link)
        }
    }

    fun isLoginStatus(context: Context): Boolean {
        if (!AppConfig.login) navigatorVirtualWeb(context, "/login")
        return AppConfig.login
    }

    fun checkAuth(user: UserEntity?, params: Map<String, Any>?, applet: AppletEntity, context: Context) {
        if (user?.userPhone.isNullOrEmpty()) {
            navigatorVirtualWeb(context, "/login")
        } else {
            navigatorVirtualWeb(context, applet.applyUrl.orEmpty(), params = params)
        }
    }

    /** Hands the JSON text of the user's current project to [callback]. */
    @SuppressLint("CheckResult")
    fun getUserProject(callback: CallbackManager.Callback) {
        GTNetworkManager.getInstance().create(UserInfoApiService::class.java).getUserProject()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.code == 0 && it.data?.isJsonObject == true) {
                    callback.onSuccess(it.data.toString())
                } else {
                    callback.onFailed(it.code.toString(), it.msg.orEmpty())
                }
            }, { callback.onFailed("-1", it.message.orEmpty()) })
    }
}
