/*
 * Builds and drives the app's home screen: a RecyclerView whose first row is a shared header
 * object and whose other rows are widget entities, each shown by a binder chosen from its
 * widgetType string. Cached JSON fills the list at once, then several server requests run without
 * waiting on one another; each response updates mHeader or the widget list, refreshes its rows and
 * writes the cache again. A pull-down header refreshes the data and can open a second-floor view,
 * and scrolling fades in a toolbar background. A voice-assistant flow needs audio and other
 * permissions, wakes an AIUI agent and starts recording. The agent's listener parses recognised
 * intents, resolves them through the server and reports progress to other screens through RxBus
 * events.
 */
package com.dratavia.ideallife.func.main

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.res.Resources
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Handler
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import cn.bingoogolapple.badgeview.BGABadgeView
import com.binioter.guideview.GuideBuilder
import com.blankj.utilcode.util.ToastUtils
import com.github.penfeizhou.animation.apng.APNGDrawable
import com.github.penfeizhou.animation.loader.AssetStreamLoader
import com.dratavia.basiclib.utils.DisplayUtil
import com.dratavia.basiclib.utils.LogUtil
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.commonservice.network.GTNetworkManager
import com.dratavia.ideallife.R
import com.dratavia.ideallife.activity.AiManageDialogActivity
import com.dratavia.ideallife.func.api.MainApiService
import com.dratavia.ideallife.func.main.viewbinder.HomepageHeaderBinder
import com.dratavia.ideallife.view.SimpleComponent
import com.dratavia.module_common_business.BaseDrataviaFragment
import com.dratavia.module_common_business.CommSubscriber
import com.dratavia.module_common_business.UserInfoHelper
import com.dratavia.module_common_business.api.UserInfoApiService
import com.dratavia.module_common_business.config.AppConfig
import com.dratavia.module_common_business.data.homepage.MainHomepageEntity
import com.dratavia.module_common_business.utils.CommonBusinessUtils
import com.dratavia.module_common_business.utils.SingleLineLinearlayoutDecoration
import com.dratavia.module_common_business.viewbinder.MainHomepageCommonNEW2021_001Binder
import com.dratavia.module_common_business.viewbinder.MainHomepageCommonNEW2021_002Binder
import com.dratavia.module_common_business.viewbinder.MainHomepageCommonNEW2021_003Binder
import com.dratavia.module_common_business.viewbinder.MainHomepageCommonNEW2021_004Binder
import com.dratavia.module_common_business.viewbinder.MainHomepageCommonNEW2021_005Binder
import com.dratavia.module_common_business.viewbinder.MainHomepageCommonNEW2021_006Binder
import com.dratavia.module_common_business.viewbinder.MainHomepageCommonNEW2021_007Binder
import com.dratavia.module_common_business.viewbinder.MainHomepageCommonNEW2021_008Binder
import com.dratavia.module_common_business.viewbinder.MainHomepageCommonNEW2021_009Binder
import com.dratavia.module_common_business.viewbinder.MainHomepageCommonNEW2021_010Binder
import com.dratavia.module_common_business.viewbinder.MainHomepageCommonWLF001Binder
import com.dratavia.module_common_business.viewbinder.MainHomepageCommonWLF002Binder
import com.dratavia.module_common_business.viewbinder.MainHomepageCommonWLF003Binder
import com.dratavia.module_common_business.viewbinder.MainHomepageCommonWLF004Binder
import com.dratavia.module_common_business.viewbinder.MainHomepageCommonWLF005Binder
import com.dratavia.module_common_business.viewbinder.MainHomepageCommonWLF006Binder
import com.dratavia.module_common_business.viewbinder.MainHomepageCommonWLF007Binder
import com.dratavia.module_common_business.viewbinder.MainHomepageCommonWLF008Binder
import com.dratavia.module_common_business.viewbinder.MainHomepageCommonWLF009Binder
import com.dratavia.module_common_business.viewbinder.MainHomepageCommonWLF0010Binder
import com.dratavia.module_common_business.viewbinder.MainHomepageCommonWLF0011Binder
import com.dratavia.module_common_business.viewbinder.MainHomepageCommonWLF0012Binder
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.network.RequestParamsBuilder
import com.dratavia.platform.network.entities.BaseResponse
import com.dratavia.platform.router.NavRouter
import com.iflytek.aiui.AIUIAgent
import com.iflytek.aiui.AIUIEvent
import com.iflytek.aiui.AIUIListener
import com.iflytek.aiui.AIUIMessage
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.header.TwoLevelHeader
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.functions.Consumer
import java.io.IOException
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter
import org.json.JSONException
import org.json.JSONObject
import kotlin.math.abs
import kotlin.math.min

/**
 * Rows are kept in mItems with mHeader always at index 0, so every header update only calls
 * notifyItemChanged(0). Several methods call requireView(), so they must run only while the
 * fragment has a view.
 */
class MainHomepageFragment : BaseDrataviaFragment() {


    /**
     * Binders are registered in initData and take an Activity cast from mActivityCtx, so the
     * fragment must be hosted by an Activity.
     */
    val mAdapter = MultiTypeAdapter() //adapter

    /**
     * The adapter's backing list. mHeader is added first on every rebuild, and widget entities
     * follow it.
     */
    var mItems: Items = Items()
    /**
     * One shared header instance mutated in place by the applet, background and banner responses
     * and by loadLatestData. Each change is followed by notifyItemChanged(0).
     */
    var mHeader = MainHomepageEntity.HeaderEntity()

    /**
     * Widgets from the latest server response that carry content in the older or newer list field.
     * This is what gets written to the "mainWidgets" cache.
     */
    var mWidges = arrayListOf<MainHomepageEntity.WidgetTotalEntity.SingleWidgetEntity>()


    /**
     * Passed to TwoLevelHeader.setEnableTwoLevel in controlSecondFloor, so it takes effect only if
     * set before that method runs.
     */
    var mIsSecondOpen = false //是否需要开启二楼


    var mainHandler = Handler()

    override fun getLayoutId(): Int = R.layout.fragment_main_homepage

    override fun onFirstView() {
    }

    /**
     * Refreshes the message badge each time the fragment becomes visible. onHiddenChanged and
     * onResume do the same for their own visibility paths.
     */
    override fun onUserVisible(isVisible: Boolean) {
        if (isVisible) {
            queryLNewMsgCount()
        }
    }

    /**
     * Plays the bundled ring_ai.wav asset once, just before recording starts in openAi. Any
     * IOException, such as a missing asset, is only printed, and recording still goes ahead.
     */
    private fun openAssetMusics() {
        try {
            val descriptor = mActivityCtx.assets.openFd("ring_ai.wav")
            // Any earlier player is released before a new one replaces it, so repeated AI starts
            // keep at most one MediaPlayer in this field. onDestroy releases the last one.
            mediaPlayer?.release()
            mediaPlayer = MediaPlayer()
            mediaPlayer!!.setDataSource(descriptor.fileDescriptor, descriptor.startOffset, descriptor.length)
            // The asset descriptor is closed once it has been handed to setDataSource, with its
            // offset and length passed so that only the asset's own bytes are read.
            descriptor.close()
            mediaPlayer!!.prepare()
            mediaPlayer!!.isLooping = false
            mediaPlayer!!.setOnPreparedListener { it.start() }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            queryLNewMsgCount()
        }
    }


    /**
     * Registers the binders, installs the adapter with just the header row, then calls loadCache,
     * which fills the list from the cache and starts the network loads. createAgent runs last.
     */
    override fun initData() {

        //首页头部
        mAdapter.register(
            MainHomepageEntity.HeaderEntity::class.java,
            HomepageHeaderBinder(mActivityCtx as Activity)
        )

        // One entity class maps to many binders. Every binder class that the class linker can
        // return must be listed in this to(...) call. Any widgetType not matched in the when,
        // including null, falls back to the WLF001 binder.
        mAdapter.register(MainHomepageEntity.WidgetTotalEntity.SingleWidgetEntity::class.java)
            .to(
               //组件
                MainHomepageCommonWLF001Binder(mActivityCtx as Activity),
                MainHomepageCommonWLF002Binder(mActivityCtx as Activity),
                MainHomepageCommonWLF003Binder(mActivityCtx as Activity),
                MainHomepageCommonWLF004Binder(mActivityCtx as Activity),
                MainHomepageCommonWLF005Binder(mActivityCtx as Activity),
                MainHomepageCommonWLF006Binder(mActivityCtx as Activity),
                MainHomepageCommonWLF007Binder(mActivityCtx as Activity),
                MainHomepageCommonWLF008Binder(mActivityCtx as Activity),
                MainHomepageCommonWLF009Binder(mActivityCtx as Activity),
                MainHomepageCommonWLF0010Binder(mActivityCtx as Activity),
                MainHomepageCommonWLF0011Binder(mActivityCtx as Activity),
                MainHomepageCommonWLF0012Binder(mActivityCtx as Activity),

                //组件新版
                MainHomepageCommonNEW2021_001Binder(mActivityCtx as Activity),
                MainHomepageCommonNEW2021_002Binder(mActivityCtx as Activity),
                MainHomepageCommonNEW2021_003Binder(mActivityCtx as Activity),
                MainHomepageCommonNEW2021_004Binder(mActivityCtx as Activity),
                MainHomepageCommonNEW2021_005Binder(mActivityCtx as Activity),
                MainHomepageCommonNEW2021_006Binder(mActivityCtx as Activity),
                MainHomepageCommonNEW2021_007Binder(mActivityCtx as Activity, this),
                MainHomepageCommonNEW2021_008Binder(mActivityCtx as Activity),
                MainHomepageCommonNEW2021_009Binder(mActivityCtx as Activity),
                MainHomepageCommonNEW2021_010Binder(mActivityCtx as Activity)
            )
            .withClassLinker { _, singleWidgetEntity: MainHomepageEntity.WidgetTotalEntity.SingleWidgetEntity ->
                //根据组件类型选择对应样式
                when (singleWidgetEntity.widgetType) {
                    "WLF002" -> MainHomepageCommonWLF002Binder::class.java
                    "WLF003" -> MainHomepageCommonWLF003Binder::class.java
                    "WLF004" -> MainHomepageCommonWLF004Binder::class.java
                    "WLF005" -> MainHomepageCommonWLF005Binder::class.java
                    "WLF006" -> MainHomepageCommonWLF006Binder::class.java
                    "WLF007" -> MainHomepageCommonWLF007Binder::class.java
                    "WLF008" -> MainHomepageCommonWLF008Binder::class.java
                    "WLF009" -> MainHomepageCommonWLF009Binder::class.java
                    "WLF0010" -> MainHomepageCommonWLF0010Binder::class.java
                    "WLF0011" -> MainHomepageCommonWLF0011Binder::class.java
                    "WLF0012" -> MainHomepageCommonWLF0012Binder::class.java
                    "NEW2021_001" -> MainHomepageCommonNEW2021_001Binder::class.java
                    "NEW2021_002" -> MainHomepageCommonNEW2021_002Binder::class.java
                    "NEW2021_003" -> MainHomepageCommonNEW2021_003Binder::class.java
                    "NEW2021_004" -> MainHomepageCommonNEW2021_004Binder::class.java
                    "NEW2021_005" -> MainHomepageCommonNEW2021_005Binder::class.java
                    "NEW2021_006" -> MainHomepageCommonNEW2021_006Binder::class.java
                    "NEW2021_007" -> MainHomepageCommonNEW2021_007Binder::class.java
                    "NEW2021_008" -> MainHomepageCommonNEW2021_008Binder::class.java
                    "NEW2021_009" -> MainHomepageCommonNEW2021_009Binder::class.java
                    "NEW2021_010" -> MainHomepageCommonNEW2021_010Binder::class.java
                    else -> MainHomepageCommonWLF001Binder::class.java
                }
            }

        // The adapter keeps a reference to mItems rather than a copy, so the later clear/add calls
        // change what it shows once notify is called.
        mAdapter.items = mItems
        mItems.clear()
        mItems.add(mHeader)
        // The adapter is attached before loadCache, so the cached rows can be shown by the
        // notifyDataSetChanged in that method.
        requireView().findViewById<RecyclerView>(R.id.rw_main).adapter = mAdapter




        // loadCache reads the local cache and then calls loadLatestData, which starts every
        // network request for the page.
        loadCache()


        // The message, location and scan icons open virtual-web routes. Each does so only when
        // isLoginStatus allows it, and otherwise the tap opens nothing.
        requireView()
            .findViewById<ImageView>(R.id.img_msg)
            .setOnClickListener {
                //消息中心
                if (CommonBusinessUtils.isLoginStatus(mActivityCtx)) {
                    CommonBusinessUtils.navigatorVirtualWeb(mActivityCtx, "/newsList")
                }
            }

        requireView()
            .findViewById<LinearLayout>(R.id.ll_location)
            .setOnClickListener {
                //切换楼盘
                if (CommonBusinessUtils.isLoginStatus(mActivityCtx)) {
                    CommonBusinessUtils.navigatorVirtualWeb(mActivityCtx, "/selectCity?type=changeHouse")
                }
            }

        requireView().findViewById<ImageView>(R.id.img_scan).setOnClickListener {
            //扫一扫
            if (CommonBusinessUtils.isLoginStatus(mActivityCtx)) {
                CommonBusinessUtils.navigatorVirtualWeb(mActivityCtx, "/scan")
            }
        }

        //创建语音交互
        createAgent()


    }

    /**
     * Copies the current area name into both the header entity and the toolbar text before the
     * reload. It is called on first load, on pull-to-refresh, and on the refresh-tab and logout
     * events.
     */
    private fun loadLatestData() {
        //楼盘切换
        mHeader.areaName = AppConfig.getCurrentAreaName()
        requireView().findViewById<TextView>(R.id.txt_area_name).text = AppConfig.getCurrentAreaName()

        //取得首页标签
        loadHomeTab()
    }

    //获取最新消息数量
    private fun queryLNewMsgCount() {
        // When AppConfig.login is false, no request is sent and the badge keeps whatever state it
        // already has.
        if (AppConfig.login) {
            startRequest(
                GTNetworkManager.getInstance().create(
                    UserInfoApiService::class.java
                ).queryMessageCount(RequestParamsBuilder().build()),

                object : CommSubscriber<BaseResponse<String>>(
                    mActivityCtx,
                    "") {
                    @SuppressLint("SetTextI18n")
                    override fun onResponse(response: BaseResponse<String>) {
                        val count = response.data
                        // The response data is a string. A null, empty or non-digit value such as
                        // "-1" or "3a" leaves the badge untouched.
                        if (count == null || count.isEmpty() || !TextUtils.isDigitsOnly(count)) {
                            return
                        }
                        // The badge view is shown for positive counts and hidden otherwise. The
                        // branches below set its text, for example "7" gives 7, "150" gives "99+",
                        // and "0" hides both the badge text and the view.
                        if (count.toInt() > 0) {
                            requireView().findViewById<BGABadgeView>(R.id.img_new).visibility = View.VISIBLE
                        } else {
                            requireView().findViewById<BGABadgeView>(R.id.img_new).visibility = View.GONE
                        }
                        if (count.toInt() > 0) {
                            if (count.toInt() > 99) {
                                requireView().findViewById<BGABadgeView>(R.id.img_new).showTextBadge("99+")
                            } else {
                                requireView().findViewById<BGABadgeView>(R.id.img_new).showTextBadge(count.toInt().toString())
                            }
                        } else {
                            requireView().findViewById<BGABadgeView>(R.id.img_new).hiddenBadge()
                        }
                    }
                })
        }
    }

    /**
     * Sends four requests back to back (widgets, applets via loadApplet, background, banner) and
     * then refreshes the badge. None waits for another, so their responses can arrive in any
     * order. Each one touches only its own part of the data and notifies its own rows.
     */
    private fun loadHomeTab() {
        //拉取widgets
        startRequest(GTNetworkManager.getInstance().create(UserInfoApiService::class.java)
                .getRecommendationHomeWidget(
                    RequestParamsBuilder().putString("blockType", "EXIST")
                        .putString("townId", AppConfig.getCurrentTownId())
                        .putString("tabType", "HOME")
                        .buildRequestBody(),
                        RequestParamsBuilder()
                            .putInt("p", 1)
                            .putInt("c", 50)
                            .build()
                ),
                object : CommSubscriber<BaseResponse<MainHomepageEntity.WidgetTotalEntity>>(mActivityCtx, "") {
                    @SuppressLint("SetTextI18n", "WrongConstant", "CheckResult")
                    override fun onResponse(response: BaseResponse<MainHomepageEntity.WidgetTotalEntity>) {
                        // The widget response rebuilds the whole list. Clearing and re-adding
                        // mHeader first keeps it at index 0, and the header data already set by
                        // the other responses is kept because the same object is re-added.
                        mItems.clear()
                        mWidges.clear()
                        mItems.add(mHeader)
                        val list = response.data.list
                        if (list != null && list.isNotEmpty()) {
                            for (item in list) {
                                // An item is skipped only when both
                                // recommendationContentResponseDTOList and recommendationInfoList
                                // are null or empty. For example, an item with an empty first list
                                // but two entries in the second is kept.
                                if (item.recommendationContentResponseDTOList.isNullOrEmpty()) {
                                    if (item.recommendationInfoList.isNullOrEmpty()) {
                                        //老 新 不同字段
                                        continue
                                    }
                                }
                                mWidges.add(item)
                            }
                            // When the response list is null or empty, only the header row
                            // remains, and an empty widget array is cached below.
                            mItems.addAll(mWidges)
                        }

                        mAdapter.notifyDataSetChanged()
                        // The cache is overwritten with the filtered widgets, so the next cold
                        // start shows this list before the network answers.
                        mCacheUtil.put("mainWidgets", GsonUtils.toJson(mWidges))
                    }
                })


        // loadApplet is a separate method so the "commonquery_refresh_applet" event can reload
        // applets alone.
        loadApplet()

        //获取背景
        startRequest(GTNetworkManager.getInstance().create(UserInfoApiService::class.java)
                .queryAppBackground(AppConfig.getCurrentTownId(), "EXIST",
                        RequestParamsBuilder().build()
                ),
                object : CommSubscriber<BaseResponse<MainHomepageEntity.AppBackgroundEntity>>(mActivityCtx, "") {
                    @SuppressLint("NotifyDataSetChanged")
                    override fun onResponse(response: BaseResponse<MainHomepageEntity.AppBackgroundEntity>) {
                        // Only the banner image URL is changed here, and this value is not written
                        // to the "mainHeader" cache by this response.
                        mHeader.bannerImgUrl = response.data.bannerImgUrl
                        mAdapter.notifyItemChanged(0)
                    }
                })

        //获取Banner轮播
        startRequest(GTNetworkManager.getInstance().create(UserInfoApiService::class.java)
                .queryBanner(RequestParamsBuilder()
                        .putString("townId", AppConfig.getCurrentTownId())
                        .build()
                ),

                object : CommSubscriber<BaseResponse<MutableList<MainHomepageEntity.WidgetTotalEntity.CellWidgetEntity>>>(mActivityCtx, "") {
                    @SuppressLint("NotifyDataSetChanged")
                    override fun onResponse(response: BaseResponse<MutableList<MainHomepageEntity.WidgetTotalEntity.CellWidgetEntity>>) {
                        // Replaces the carousel list on the shared header, then saves the whole
                        // header as JSON under "mainHeader".
                        mHeader.banner = response.data
                        mAdapter.notifyItemChanged(0)
                        mCacheUtil.put("mainHeader", GsonUtils.toJson(mHeader))
                    }
                })


        queryLNewMsgCount()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun loadApplet() {
        //获取小程序
        startRequest(GTNetworkManager.getInstance().create(UserInfoApiService::class.java)
                .getHomeApplet(RequestParamsBuilder()
                        .putString("blockType", "EXIST")
                        .putString("townId", AppConfig.getCurrentTownId())
                        .putString("terminalId", "123")
                        .buildRequestBody()
                ),

                object : CommSubscriber<BaseResponse<MutableList<MainHomepageEntity.AppletEntity>>>(mActivityCtx, "") {
                    // Replaces the header's applet list and saves the whole header, so loadCache
                    // can restore the applets on the next launch.
                    override fun onResponse(response: BaseResponse<MutableList<MainHomepageEntity.AppletEntity>>) {
                        mHeader.applet = response.data
                        mAdapter.notifyItemChanged(0)
                        mCacheUtil.put("mainHeader", GsonUtils.toJson(mHeader))
                    }
                })
    }

    /**
     * Restores the cache into the adapter's list, shows it, and then starts the fresh loads. Any
     * failure while reading or parsing is printed, and the network loads still run.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun loadCache() {

        //拉取本地cache
        try {
            val cacheHeader = GsonUtils.fromJson2(
                mCacheUtil.getAsString("mainHeader"),
                MainHomepageEntity.HeaderEntity::class.java
            )
            // Only applet and announcement are copied from the cached header. Banner, background
            // and area name wait for fresh data or loadLatestData.
            if (cacheHeader != null) {
                mHeader.applet = cacheHeader.applet
                mHeader.announcement = cacheHeader.announcement
            }

            val cacheWidgets: List<MainHomepageEntity.WidgetTotalEntity.SingleWidgetEntity>? =
                GsonUtils.fromJsonArray(
                    mCacheUtil.getAsString("mainWidgets"),
                    MainHomepageEntity.WidgetTotalEntity.SingleWidgetEntity::class.java
                )
            // Cached widgets are appended after the header row that initData already added, so the
            // list reads header first and then the cached widgets.
            if (cacheWidgets != null && !cacheWidgets.isEmpty()) {
                mItems.addAll(cacheWidgets)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        mAdapter.notifyDataSetChanged()
        //处理数据
        loadLatestData()
    }


    /**
     * Turns off load-more so the layout acts only as pull-to-refresh. It then wires the
     * second-floor header, the AI button and the scroll-linked toolbar fade.
     */
    override fun initView(view: View) {
        requireView().findViewById<SmartRefreshLayout>(R.id._refresh).setEnableLoadMore(false) //只允许刷新 不允许上提加载
        requireView().findViewById<SmartRefreshLayout>(R.id._refresh).setEnableRefresh(true)

        //二楼
        controlSecondFloor()

        // Several responses call notifyItemChanged(0). A zero change duration, together with
        // supportsChangeAnimations = false in HandleScrollAnimation, keeps each header update from
        // playing a change animation.
        requireView().findViewById<RecyclerView>(R.id.rw_main).itemAnimator?.changeDuration = 0


        //判断AI引导
        var isFirst = UserInfoHelper.getBoolean("IS_OPEN_AI")
        // While the "IS_OPEN_AI" flag is false, an animated PNG prompt is shown on img_first_ai.
        if (!isFirst) {
            //出现引导页
            val aPng = APNGDrawable(AssetStreamLoader(mActivityCtx, "icon_first_ai.png"))
            requireView().findViewById<ImageView>(R.id.img_first_ai).setImageDrawable(aPng)
        }

        requireView().findViewById<ImageView>(R.id.img_ai).setOnClickListener {
            // The flag is read again on each tap, so the first tap stores true and shows the guide
            // overlay, and every later tap starts the assistant. The prompt image is removed on
            // any tap.
            isFirst = UserInfoHelper.getBoolean("IS_OPEN_AI")
            requireView().findViewById<ImageView>(R.id.img_first_ai).setImageDrawable(null)
            if(!isFirst){
                //记录
                UserInfoHelper.putBoolean("IS_OPEN_AI", true)
                showGuideView()
            }else{
                //开启ai
                openAi()
            }
        }

        HandleScrollAnimation()

    }

    /**
     * Shows an overlay with a SimpleComponent that highlights the AI button, using alpha 150,
     * padding 10 and target style 1. The listener callbacks are empty.
     */
    private fun showGuideView() {
        //SimpleComponent是我们自定义的提示component
        val builder = GuideBuilder()
        builder.setTargetView(requireView().findViewById(R.id.img_ai))
            .setAlpha(150)
            .setHighTargetGraphStyle(1)//圆形
            .setHighTargetPadding(10)
        builder.setOnVisibilityChangedListener(object : GuideBuilder.OnVisibilityChangedListener {
            override fun onShown() {
            }

            override fun onDismiss() {
            }
        })
        builder.addComponent(SimpleComponent())
        val guide = builder.createGuide()
        guide.show(mActivityCtx as Activity)
    }

    /**
     * Starts the assistant only after the permissions below. The "commonclose_ai_tips" event also
     * calls this method.
     */
    private fun openAi() {
        // RxPermissions emits one Boolean for the whole request, which is true only when every
        // listed permission is granted. Otherwise a toast is shown and nothing starts.
        RxPermissions(this)
            .request(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION)
            .subscribe(object : Consumer<Boolean> {
                override fun accept(granted: Boolean) {
                    if (granted) {
                        openAssetMusics()
                        startVoiceNlp()
                    } else {
                        ToastUtils.showShort("请重启应用允许请求的权限")
                    }
                }
            })
    }

    //开始录音
    private fun startVoiceNlp() {
        // createAgent can fail and leave the agent null. In that case this only logs and returns.
        if (mAIUIAgent == null) {
            LogUtil.d("AIUI", "AIUIAgent为空，请先创建")
            return
        }

        // 先发送唤醒消息
        var params: String? = ""
        Log.i("AIUI", "start voice nlp")
        // The wake message (type 7) is sent before the start-record message (type 22).
        val wakeupMsg = AIUIMessage(7, 0, 0, params, null)
        mAIUIAgent?.sendMessage(wakeupMsg)

        // 打开AIUI内部录音机，开始录音
        params = "sample_rate=16000,data_type=audio,pers_param={\"uid\":\"\"},tag=audio-tag"
        // The recording message carries a comma-separated key=value string, while the wake message
        // above carries an empty one. Both go through the same agent.
        val startRecord = AIUIMessage(22, 0, 0, params, null)
        mAIUIAgent?.sendMessage(startRecord)
    }

    /**
     * Wires the pull-down header: refresh reloads the data, dragging moves the second-floor image
     * and fades the toolbar, and entering or leaving the two-level state fades the second-floor
     * content.
     */
    private fun controlSecondFloor() {
        requireView().findViewById<SmartRefreshLayout>(R.id._refresh)
                .setOnMultiPurposeListener(object : SimpleMultiPurposeListener() {
                    override fun onLoadMore(refreshLayout: RefreshLayout) {
                        refreshLayout.finishLoadMore(1000)
                    }

                    // finishRefresh(1000) closes the indicator after a fixed delay, whether or not
                    // the requests started by loadLatestData have answered.
                    override fun onRefresh(refreshLayout: RefreshLayout) {
                        loadLatestData()
                        refreshLayout.finishRefresh(1000)
                    }

                    // The image slides down with the drag, but no further than the layout's bottom
                    // edge. For example, offset 300, image height 200 and layout height 1000 give
                    // min(100, 800) = 100.
                    override fun onHeaderMoving(
                        header: RefreshHeader?,
                        isDragging: Boolean,
                        percent: Float,
                        offset: Int,
                        headerHeight: Int,
                        maxDragHeight: Int
                    ) {
                        //动画
                        requireView().findViewById<ImageView>(R.id.second_floor).translationY =
                            min(offset - requireView().findViewById<ImageView>(R.id.second_floor).height,
                                requireView().findViewById<SmartRefreshLayout>(R.id._refresh).layout.height - requireView().findViewById<ImageView>(
                                    R.id.second_floor).height).toFloat()
                        // The toolbar fades out as the header is pulled. For example, percent 0.4
                        // gives alpha 0.6, and any percent of 1 or more gives 0.
                        requireView().findViewById<RelativeLayout>(R.id.toolbar).alpha = (1 - min(percent, 1F))
                    }


                    override fun onStateChanged(
                        refreshLayout: RefreshLayout,
                        oldState: RefreshState,
                        newState: RefreshState
                    ) {
                        // Fades the second-floor content out only on a transition whose old state
                        // is TwoLevel, as the counterpart to the fade-in in the two-level listener
                        // below.
                        if (oldState === RefreshState.TwoLevel) {
                            requireView().findViewById<FrameLayout>(R.id.second_floor_content).animate()
                                .alpha(0f).setDuration(1000)

                        }
                    }
                }
                )

        requireView().findViewById<TwoLevelHeader>(R.id._header).setEnableTwoLevel(mIsSecondOpen)
        requireView().findViewById<TwoLevelHeader>(R.id._header)
            .setOnTwoLevelListener {
                //进入二楼
                requireView().findViewById<FrameLayout>(R.id.second_floor_content).animate()
                    .alpha(1f).setDuration(1000)
                // Returning true lets the header go on opening the second floor after the fade-in
                // has started.
                true
            }

    }

    /**
     * Posts a read mark for the given notice id. On success it refreshes the header row and saves
     * mHeader to the "mainHeader" cache as it stands, since this method does not change mHeader.
     */
    private fun refreshNotice(id: Int) {
        startRequest(GTNetworkManager.getInstance().create(UserInfoApiService::class.java)
                .saveRead(RequestParamsBuilder()
                        .putInt("id", id)
                        .buildRequestBody()
                ),
                object : CommSubscriber<BaseResponse<String>>(mActivityCtx, "") {
                    override fun onResponse(response: BaseResponse<String>) {
                        mAdapter.notifyItemChanged(0)
                        mCacheUtil.put("mainHeader", GsonUtils.toJson(mHeader))
                    }
                })
    }


    /**
     * Sets up the list's spacing, caching and change animation, and links the toolbar background
     * alpha to how far the header row has scrolled.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private fun HandleScrollAnimation() {
        // Fade distance in pixels. At density 3.0, 60dp is 180px.
        val toolbarBgTop = DisplayUtil.dip2px(mActivityCtx, 60f)

        requireView().findViewById<View>(R.id._tool_background).setBackgroundColor(Color.WHITE)


        // Adds the decoration only when the list has none, so that calling this method again does
        // not stack spacing.
        if (requireView().findViewById<RecyclerView>(R.id.rw_main).itemDecorationCount == 0) {
            requireView().findViewById<RecyclerView>(R.id.rw_main).addItemDecoration(
                SingleLineLinearlayoutDecoration(
                    mActivityCtx, 12))
        }
        requireView().findViewById<RecyclerView>(R.id.rw_main).setItemViewCacheSize(200)
        (requireView().findViewById<RecyclerView>(R.id.rw_main).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        // Uses the header row's top edge, rather than dy, to work out how far the page has
        // scrolled.
        requireView().findViewById<RecyclerView>(R.id.rw_main).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // When position 0 has no view holder, such as once the header is scrolled away,
                // this callback leaves the alpha at its last value.
                val holder = recyclerView.findViewHolderForAdapterPosition(0)
                val areaNameTextViewOriginLeft: Float =
                    DisplayUtil.getScreenWidth(mActivityCtx) / 2f -
                            requireView().findViewById<TextView>(R.id.txt_area_name).width / 2f

                val areaNameTextView2ImgWidth = DisplayUtil.dip2px(mActivityCtx, 12f)
                val left = areaNameTextViewOriginLeft - areaNameTextView2ImgWidth
                if (holder != null && holder.itemView != null) {
                    // For example, with a 180px fade distance, a header top of -90 gives alpha
                    // 0.5, and anything past -180 gives 1.0.
                    val distance: Int = abs(holder.itemView.top)
                    if (distance <= toolbarBgTop) {
                        //toolbar背景色渐变
                        requireView().findViewById<View>(R.id._tool_background).alpha = distance.toFloat() / toolbarBgTop
                    } else {
                        //toolbar背景色不变
                        requireView().findViewById<View>(R.id._tool_background).alpha = 1.0f
                    }
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        //重新更新
        queryLNewMsgCount()
    }

    /**
     * The agent and player are both released before super.onDestroy, and the agent is nulled, so a
     * later createAgent call would build a new one.
     */
    override fun onDestroy() {
        mAIUIAgent?.destroy()
        mAIUIAgent = null
        mediaPlayer?.release()
        super.onDestroy()
    }


    //首页回调
    override fun onBackPressed(): Boolean {
        (mActivityCtx as Activity?)?.moveTaskToBack(false)
        // Returning true reports the back press as handled. The task is moved to the background
        // instead of the activity closing.
        return true
    }


    /**
     * Set by createAgent and cleared in onDestroy. startVoiceNlp does nothing while it is null.
     */
    private var mAIUIAgent: AIUIAgent? = null

    /**
     * Handles the agent's callbacks by event type. Types not listed fall through without any
     * action.
     */
    var mAIUIListener: AIUIListener = object : AIUIListener { //监听aiui事件
        override  fun onEvent(event: AIUIEvent) {
            when (event.eventType) {
                1 -> {
                    //返回结果
                    showTip("解析完毕")
                    // Any parsing failure, such as a missing key, a wrong type or a bad cnt_id, is
                    // caught here as a Throwable and printed, so the event is dropped without a
                    // result.
                    try {
                        val bizParamJson = JSONObject(event.info)
                        // Reads event.info as JSON and takes the first object of data. Its params
                        // and the first entry of its content are used below.
                        val data = bizParamJson.getJSONArray("data").getJSONObject(0)
                        val params = data.getJSONObject("params")
                        val content = data.getJSONArray("content").getJSONObject(0)
                        if (content.has("cnt_id")) {
                            val cnt_id: String = content.getString("cnt_id")
                            // cnt_id names a key in event.data whose byte array holds the actual
                            // result as UTF-8 JSON text.
                            val cntBytes = event.data.getByteArray(cnt_id)
                            val cntStr = String(cntBytes, Charsets.UTF_8)

                            val sid = event.data.getString("sid")
                            val tag = event.data.getString("tag")
                            showTip("tag=$tag")
                            val bos = event.data.getLong("eos_rslt", -1)
                            // An empty payload ends the handling here, before any JSON parsing.
                            if (TextUtils.isEmpty(cntStr)) {
                                return
                            }
                            val cntJson = JSONObject(cntStr) //取到结果
                            val sub = params.optString("sub") //IAT 语音听写结果 NLP 语义理解结果
                            // Only results whose params.sub equals "nlp" are acted on. Other sub
                            // values are parsed and then ignored.
                            if ("nlp" == sub) {
                                val resultStr = cntJson.optString("intent")
                                // The "intent" field is itself a JSON string. Its first semantic
                                // entry supplies the intent name sent to dealAiIntent, and an
                                // empty semantic array throws into the catch above.
                                val result = JSONObject(resultStr)
                                val semantics = result.getJSONArray("semantic")
                                val intent = (semantics[0] as JSONObject).getString("intent")
                                LogUtil.d("Ai", "intent is $intent")
                                dealAiIntent(intent)
                                Log.i("AI", resultStr)
                            }
                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }

                // Posts "commonai_completed", the same event a finished AI result or the arg1 == 5
                // case ends with, so listeners treat this case as the end of a session.
                2 -> {
                    //发生错误
                    RxBusHelper.post(BaseEvent.withType("commonai_completed"))
                }

                // Stores arg1 of the latest state-change event.
                3 ->     //状态变化事件
                    mAIUIState = event.arg1

                // Logs and opens AiManageDialogActivity through the router.
                4 -> {
                    showTip("进入识别状态")
                    //唤醒
                    NavRouter.getInstance().toActivity(mActivityCtx, AiManageDialogActivity::class.java).setUp()
                }
                // arg1 0 posts "commonai_input" for listeners. arg1 2 and any other value are only
                // logged.
                6 -> {
                    if (event.arg1 == 0) {
                        showTip("找到vad_bos")
                        RxBusHelper.post(BaseEvent.withType("commonai_input"))
                    } else if (2 == event.arg1) {
                        showTip("找到vad_eos")
                    } else {
                        showTip("" + event.arg2)
                    }
                }

                11 ->  //开始录音
                    showTip("已开始录音")

                12 -> {
                    //停止录音
                    showTip("已停止录音")
                }

                15 -> {
                    //语音播报
                    if (event.arg1 == 1) {
                        // isAibegin gates "commonai_begin" so it is posted once per cycle. For
                        // example, arg1 1, 1, 5, 1 posts begin, nothing, completed, then begin
                        // again.
                        if (isAibegin) {
                            RxBusHelper.post(BaseEvent.withType("commonai_begin"))
                            isAibegin = false
                        }
                    } else if (event.arg1 == 5) {
                        // Re-arms the begin event for the next cycle. dealAiIntent's success path
                        // does the same.
                        isAibegin = true
                        RxBusHelper.post(BaseEvent.withType("commonai_completed"))
                    }
                }
            }
        }

    }

    /**
     * Starts at 1 and is overwritten by each state-change event in the listener.
     */
    private var mAIUIState = 1

    //启动
    private var mediaPlayer: MediaPlayer? = null

    /**
     * True when the next arg1 == 1 event of type 15 should post "commonai_begin".
     */
    var isAibegin = true

    /**
     * Creates the agent only once and passes getAIUIParams and the shared listener. If the agent
     * is still null afterwards, this only logs, and later voice starts log and return.
     */
    private fun createAgent() {
        if (null == mAIUIAgent) {
            LogUtil.i("AIUI", "create aiui agent")
            mAIUIAgent = AIUIAgent.createAgent(mActivityCtx, getAIUIParams(), mAIUIListener)
        }
        if (null == mAIUIAgent) {
            val strErrorTip = "创建AIUIAgent失败！"
            LogUtil.i("AIUI", strErrorTip)
        } else {
            LogUtil.i("AIUI", "AIUIAgent已创建")
        }
    }


    /**
     * Writes the message to the debug log under the "AIUI" tag. Nothing is shown on screen.
     */
    private fun showTip(str: String) {
        LogUtil.d("AIUI", str)
    }

    /**
     * Returns the asset config as a JSON string. On an IOException it returns an empty string, and
     * on a JSONException it returns the raw file text.
     */
    private fun getAIUIParams(): String {
        var params = ""
        val resources: Resources = this.resources
        val assetManager = resources.assets
        try {
            val ins = assetManager.open("cfg/aiui_phone.cfg")
            // Sizes the buffer from available() and reads it with a single read call into that
            // buffer.
            val buffer = ByteArray(ins.available())
            ins.read(buffer)
            ins.close()
            params = String(buffer)
            // Parsing and re-serialising checks the text is valid JSON and returns it in compact
            // form.
            val paramsJson = JSONObject(params)
            params = paramsJson.toString()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return params
    }

    /**
     * Resolves the spoken intent for the current town, with a null town sent as an empty string.
     * On success it posts the resolved cell as "commonai_result" and then "commonai_completed".
     */
    @SuppressLint("CheckResult")
    private fun dealAiIntent(intent: String) {
        startRequest(
            GTNetworkManager.getInstance().create(
                MainApiService::class.java
            ).getAiPath(intent,
                AppConfig.getCurrentTownId() ?: "",
                RequestParamsBuilder()
                    .build()
            ),

            object: CommSubscriber<BaseResponse<MainHomepageEntity.WidgetTotalEntity.CellWidgetEntity>>(mActivityCtx, "") {
                override fun onResponse(response: BaseResponse<MainHomepageEntity.WidgetTotalEntity.CellWidgetEntity>) {
                    // A null data field means no event is posted and isAibegin is left as it is.
                    response.data?.let {
                        val resultEvent = BaseEvent.withType("commonai_result")
                        // Listeners read the resolved CellWidgetEntity from the event params under
                        // the "result" key.
                        val params = HashMap<String, Any>()
                        params["result"] = it
                        resultEvent.setParams(params)
                        RxBusHelper.post(resultEvent)
                        //设置停止状态
                        isAibegin = true

                        // Posted after the result event, so listeners receive the result before
                        // the completion.
                        RxBusHelper.post(BaseEvent.withType("commonai_completed"))

                    }
                }
            })
    }

    /**
     * Handles RxBus events from other screens after the base class has seen them. The
     * "commonlogin" type and any unlisted type are ignored.
     */
    override fun onEvent(baseEvent: BaseEvent) {
        super.onEvent(baseEvent)
        when (baseEvent.type) {

            //登录
            "commonlogin" -> {

            }

            "commonclose_ai_tips" -> {
                openAi()
            }


            //刷新楼盘信息
            "commonrefresh_tab" -> {
                //楼盘切换
                requireView().findViewById<TextView>(R.id.txt_area_name).text = AppConfig.getCurrentAreaName()
                // Switching area or logging out shows the new area name and reloads every part of
                // the page.
                loadLatestData()
            }

            //查询小程序
            "commonquery_refresh_applet" -> {
                loadApplet()
            }

            //通知已读
            "commonsave_msg_read" -> {
                // Expects the event params to hold the notice id as an Int under "id".
                refreshNotice(baseEvent.params["id"] as Int)
            }

            //查询消息数量
            "commonquery_message_count" -> {
                val list = baseEvent.params
                // Null or empty params skip the refresh, so senders must attach at least one
                // entry.
                if (list == null || list.isEmpty()) return
                queryLNewMsgCount()
            }

            //退出登录
            "commonlogout" -> {
                requireView().findViewById<TextView>(R.id.txt_area_name).text = AppConfig.getCurrentAreaName()
                loadLatestData()
            }

            else -> {

            }

        }


    }



}
