package com.dratavia.module_common_business.utils

import com.dratavia.commonservice.network.GTNetworkManager
import com.google.gson.JsonObject
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody

/** Plain JSON posts against the API base URL, with the headers of [GTNetworkManager]'s client. */
class OkHttpHelper private constructor() {

    fun post(path: String, json: JsonObject, callback: Callback) {
        val request = Request.Builder()
            .url(GTNetworkManager.baseUrl() + path.removePrefix("/"))
            .post(RequestBody.create(JSON, json.toString()))
            .build()
        GTNetworkManager.getInstance().client.newCall(request).enqueue(callback)
    }

    companion object {
        private val JSON = MediaType.get("application/json; charset=utf-8")
        private val DEFAULT = OkHttpHelper()

        @JvmStatic
        fun getDefault(): OkHttpHelper = DEFAULT
    }
}
