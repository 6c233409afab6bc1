package com.sollenia.sdk.util

import com.google.gson.JsonElement

object GsonUtil {
    /** The text of a JSON string or other primitive, else [default]. */
    @JvmStatic
    fun getString(element: JsonElement?, default: String): String =
        if (element != null && element.isJsonPrimitive) element.asString else default
}
