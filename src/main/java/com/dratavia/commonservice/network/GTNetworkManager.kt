/*
 * Holds one shared OkHttp client and builds Retrofit services on it, with RxJava2 call adapters
 * and Gson conversion. An interceptor copies the current header map onto each outgoing request, so
 * the set of headers is read when the request is sent, not when a service is created. The base URL
 * comes from the gt.apiurl system property when set, else from the build config.
 */
package com.dratavia.commonservice.network

import com.dratavia.ideallife.BuildConfig
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.ConcurrentHashMap

/** Builds the Retrofit services; every header given to addHeader goes on all later requests. */
class GTNetworkManager private constructor() {
    /**
     * A concurrent map, because the interceptor reads it on whatever thread a call runs on while
     * addHeader may write from another.
     */
    private val headers = ConcurrentHashMap<String, String>()

    val client: OkHttpClient = OkHttpClient.Builder().addInterceptor { chain ->
        val request = chain.request().newBuilder()
        // header() replaces a same-named header the request already had instead of adding a second
        // one.
        for ((name, value) in headers) request.header(name, value)
        chain.proceed(request.build())
    }.build()

    /**
     * Each call builds a new Retrofit and reads baseUrl() again, so a changed property affects
     * only services created afterwards.
     */
    fun <T> create(service: Class<T>): T = Retrofit.Builder()
        .baseUrl(baseUrl())
        .client(client)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(service)

    fun addHeader(name: String, value: String) {
        headers[name] = value
    }

    companion object {
        private val INSTANCE = GTNetworkManager()

        @JvmStatic
        fun getInstance() = INSTANCE

        @JvmStatic
        fun baseUrl(): String = (System.getProperty("gt.apiurl") ?: BuildConfig.APIURL).let { if (it.endsWith("/")) it else "$it/" }
    }
}
