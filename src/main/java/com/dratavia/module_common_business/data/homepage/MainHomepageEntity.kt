package com.dratavia.module_common_business.data.homepage

/**
 * The home page data, named as the server's JSON names it.
 */
class MainHomepageEntity {

    class HeaderEntity(
        var areaName: String? = null,
        var bannerImgUrl: String? = null,
        var banner: MutableList<WidgetTotalEntity.CellWidgetEntity>? = null,
        var applet: MutableList<AppletEntity>? = null,
        var announcement: String? = null
    )

    class WidgetTotalEntity(var list: MutableList<SingleWidgetEntity>? = null) {

        class SingleWidgetEntity(
            var widgetType: String? = null,
            var locationDescription: String? = null,
            var recommendationContentResponseDTOList: MutableList<CellWidgetEntity>? = null,
            var recommendationInfoList: MutableList<CellWidgetEntity>? = null
        )

        class CellWidgetEntity(
            var id: Int = 0,
            var title: String? = null,
            var subheading: String? = null,
            var imgUrl: String? = null,
            var hot: Int = 0,
            var linkUrl: String? = null
        )
    }

    class AppletEntity(
        var id: String? = null,
        var applyName: String? = null,
        var applyImgBackground: String? = null,
        var applySmallImg: String? = null,
        var applyUrl: String? = null,
        var isOther: Boolean = false,
        var urlTypeChild: String? = null
    )

    class AppBackgroundEntity(var bannerImgUrl: String? = null)
}
