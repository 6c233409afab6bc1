package com.dratavia.platform.network

import com.google.gson.Gson
import okhttp3.MediaType
import okhttp3.RequestBody

/** Collects request parameters as a query map or a JSON body; null strings are skipped. */
class RequestParamsBuilder {
    private val params = LinkedHashMap<String, Any>()

    fun putString(key: String, value: String?) = apply { if (value != null) params[key] = value }

    fun putInt(key: String, value: Int) = apply { params[key] = value }

    fun build(): Map<String, String> = params.mapValues { it.value.toString() }

    fun buildRequestBody(): RequestBody =
        RequestBody.create(MediaType.get("application/json; charset=utf-8"), Gson().toJson(params))
}
