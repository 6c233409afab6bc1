package com.dratavia.ideallife.func.api

import com.dratavia.module_common_business.data.homepage.MainHomepageEntity.WidgetTotalEntity.CellWidgetEntity
import com.dratavia.platform.network.entities.BaseResponse
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface MainApiService {

    /** The cell that a spoken intent opens; data is null for an unknown intent. */
    @GET("app/ai/path")
    fun getAiPath(
        @Query("intent") intent: String,
        @Query("townId") townId: String,
        @QueryMap map: Map<String, String>
    ): Observable<BaseResponse<CellWidgetEntity>>
}
