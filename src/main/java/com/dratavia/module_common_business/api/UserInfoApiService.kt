/*
 * Declares the Retrofit endpoints for messages, the home page and the owner, each returning an
 * RxJava Observable of a BaseResponse. The paths have no leading slash, so GTNetworkManager.create
 * resolves them under its base URL. The query maps add free-form query parameters to a call, and
 * each POST body is a RequestBody the caller builds.
 */
package com.dratavia.module_common_business.api

import com.dratavia.module_common_business.data.homepage.MainHomepageEntity.AppBackgroundEntity
import com.dratavia.module_common_business.data.homepage.MainHomepageEntity.AppletEntity
import com.dratavia.module_common_business.data.homepage.MainHomepageEntity.WidgetTotalEntity
import com.dratavia.module_common_business.data.homepage.MainHomepageEntity.WidgetTotalEntity.CellWidgetEntity
import com.dratavia.module_common_business.data.owner.VerifyRoomEntity
import com.dratavia.platform.network.entities.BaseResponse
import com.google.gson.JsonElement
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface UserInfoApiService {

    @GET("app/message/count")
    fun queryMessageCount(@QueryMap map: Map<String, String>): Observable<BaseResponse<String>>

    @POST("app/message/read")
    fun saveRead(@Body body: RequestBody): Observable<BaseResponse<String>>

    @POST("app/home/widget")
    fun getRecommendationHomeWidget(
        @Body body: RequestBody,
        @QueryMap map: Map<String, String>
    ): Observable<BaseResponse<WidgetTotalEntity>>

    /**
     * A null townId leaves that query parameter out of the URL.
     */
    @GET("app/home/background")
    fun queryAppBackground(
        @Query("townId") townId: String?,
        @Query("blockType") blockType: String,
        @QueryMap map: Map<String, String>
    ): Observable<BaseResponse<AppBackgroundEntity>>

    @GET("app/home/banner")
    fun queryBanner(@QueryMap map: Map<String, String>): Observable<BaseResponse<MutableList<CellWidgetEntity>>>

    @POST("app/home/applet")
    fun getHomeApplet(@Body body: RequestBody): Observable<BaseResponse<MutableList<AppletEntity>>>

    @GET("app/owner/verifyRoom")
    fun verifyRoom(@Query("areaId") areaId: String): Observable<BaseResponse<VerifyRoomEntity>>

    /**
     * The data comes back as a raw JsonElement, which the caller reads.
     */
    @GET("app/user/project")
    fun getUserProject(): Observable<BaseResponse<JsonElement>>
}
