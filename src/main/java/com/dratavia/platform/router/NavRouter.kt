package com.dratavia.platform.router

import android.app.Activity
import android.content.Context
import android.content.Intent

/** Starts activities, by class or by route, with string extras. */
class NavRouter private constructor() {
    private val intent = Intent()
    private lateinit var context: Context

    fun withString(key: String, value: String?) = apply { intent.putExtra(key, value) }

    fun toUri(context: Context, route: String) {
        ROUTES[route]?.let { toActivity(context, it).setUp() }
    }

    fun toActivity(context: Context, cls: Class<*>) = apply {
        this.context = context
        intent.setClass(context, cls)
    }

    fun setUp() {
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    companion object {
        private val ROUTES = mapOf<String, Class<*>>("/gt/link" to LinkActivity::class.java)

        @JvmStatic
        fun getInstance() = NavRouter()
    }
}
