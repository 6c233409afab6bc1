package com.dratavia.module_common_business.utils

import java.io.File

/** A string cache kept across starts: one file per key in [dir]. */
class CacheUtil(private val dir: File) {

    fun put(key: String, value: String) {
        dir.mkdirs()
        File(dir, key).writeText(value)
    }

    fun getAsString(key: String): String? = File(dir, key).takeIf { it.isFile }?.readText()
}
