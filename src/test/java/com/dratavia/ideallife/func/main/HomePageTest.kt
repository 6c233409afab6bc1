/*
 * Checks the home page fragment of MainNativeActivity against the stub API server, normally logged
 * in on town 1. open() starts the app, finds the fragment under tag "tab0" and waits for the first
 * full page; settle() then waits until the shared network client has no running calls and their
 * answers are shown. The view helpers read through the fragment's root view, and item() scrolls
 * the RecyclerView so the asked row has a bound holder. Before and After route Rx errors that have
 * no subscriber into a list and fail the test if any arrived. One test points the base-URL setting
 * at its own server and restores it in finally.
 */
package com.dratavia.ideallife.func.main

import android.Manifest.permission.*
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.MotionEvent.ACTION_DOWN
import android.view.MotionEvent.ACTION_MOVE
import android.view.MotionEvent.ACTION_UP
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.bingoogolapple.badgeview.BGABadgeView
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.commonservice.network.GTNetworkManager
import com.dratavia.ideallife.ApiServer
import com.dratavia.ideallife.R
import com.dratavia.ideallife.activity.AiManageDialogActivity
import com.dratavia.ideallife.activity.MainNativeActivity
import com.dratavia.ideallife.startApp
import com.dratavia.ideallife.waitFor
import com.dratavia.module_common_business.config.AppConfig
import com.dratavia.module_common_business.data.homepage.MainHomepageEntity.WidgetTotalEntity.CellWidgetEntity
import com.dratavia.module_common_business.data.homepage.MainHomepageEntity.WidgetTotalEntity.SingleWidgetEntity
import com.dratavia.module_common_business.view.CustomViewPager
import com.dratavia.module_common_business.viewbinder.MainHomepageCommonWLF001Binder
import com.dratavia.module_common_business.viewbinder.TitleClickListener
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.router.LinkActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.header.TwoLevelHeader
import com.sollenia.sdk.manager.WebViewManager
import com.sun.net.httpserver.HttpServer
import io.reactivex.plugins.RxJavaPlugins
import java.net.InetSocketAddress
import java.net.URL
import java.time.Duration
import java.util.concurrent.atomic.AtomicReference
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J5 to J9, J11 and J13: the home page as the app starts it, logged in on town 1. */
@RunWith(RobolectricTestRunner::class)
class HomePageTest {
    private lateinit var activity: MainNativeActivity
    private lateinit var home: MainHomepageFragment
    /**
     * Filled by the Rx error handler during a test and checked to be empty after it.
     */
    private val crashes = mutableListOf<Throwable>()

    /** On a device an error Rx cannot deliver ends the app; here it would only be printed. */
    @Before fun catchCrashes() = RxJavaPlugins.setErrorHandler { crashes += it }
    /**
     * reset runs first, so the handler is removed before the assertion fails on any collected
     * error.
     */
    @After fun noCrash() = RxJavaPlugins.reset().also { assertEquals(emptyList<Throwable>(), crashes) }

    /** Starts the app; logged in, waits for town 1's page and for the reload once the project is known. */
    private fun open(loggedIn: Boolean = true) {
        // Logged out means startApp's defaults: an empty token and no stored user.
        activity = if (loggedIn) startApp("demo-token", "13800138000") else startApp()
        home = activity.supportFragmentManager.findFragmentByTag("tab0") as MainHomepageFragment
        // A logged-out start returns at once, without waiting for any page content.
        if (!loggedIn) return
        // Town 1's page is the area name, five rows (the header plus four widgets) and four
        // applets in the header.
        waitFor { text(R.id.txt_area_name) == "理想花园" && rw().adapter!!.itemCount == 5 && applets().childCount == 4 }
        settle()
    }

    /** Waits until no request is in flight and every answer is shown (pages of earlier tests still listen too). */
    private fun settle() {
        // The sleep inside each round gives requests started on other threads time to reach the
        // dispatcher before its running count is read as zero.
        waitFor { Thread.sleep(100); GTNetworkManager.getInstance().client.dispatcher().runningCallsCount() == 0 }
        // After the last call ends, its answer may still be on its way to the main thread; the
        // sleep and one more idle let it be shown.
        Thread.sleep(100)
        waitFor { true }
    }

    private fun <T : View> view(id: Int) = home.requireView().findViewById<T>(id)
    private fun text(id: Int, v: View = home.requireView()) = v.findViewById<TextView>(id).text.toString()
    private fun rw() = view<RecyclerView>(R.id.rw_main)
    private fun applets() = item(0).findViewById<RecyclerView>(R.id.rv_header_applet)
    /**
     * A holder exists only once the row has been laid out; waitFor idles the looper so the scroll
     * and layout can run.
     */
    private fun item(pos: Int): View {
        rw().scrollToPosition(pos)
        waitFor { rw().findViewHolderForAdapterPosition(pos) != null }
        return rw().findViewHolderForAdapterPosition(pos)!!.itemView
    }
    /**
     * The last URL loaded by the shared web view; tests match its ending, the hash route, since
     * the base depends on the bundle in use.
     */
    private fun web() = shadowOf(WebViewManager.main).lastLoadedUrl
    private fun post(type: String, params: Map<String, Any> = emptyMap()) = RxBusHelper.post(BaseEvent.withType(type).apply { setParams(params) })
    /**
     * Parses the widget JSON array that the fragment stored under "mainWidgets" in its cache.
     */
    private fun cachedWidgets() = GsonUtils.fromJsonArray(home.mCacheUtil.getAsString("mainWidgets"), SingleWidgetEntity::class.java)
    /**
     * The badge text is private to its helper, so it is read by reflection from the mBadgeText
     * field.
     */
    private fun BGABadgeView.text() = badgeViewHelper.javaClass.getDeclaredField("mBadgeText").apply { isAccessible = true }.get(badgeViewHelper)

    @Test
    fun j5_pageLoadsFromServerCachesAndShowsCacheFirst() {
        open()
        assertEquals(2, item(0).findViewById<LinearLayout>(R.id.ll_header_banner).childCount)
        // The banner image URL is the API base followed by the path from the answer.
        assertEquals(ApiServer.url + "app/img/bg/town1.jpg", home.mHeader.bannerImgUrl)
        // The widget with both lists empty is dropped, on screen and in the cache.
        assertEquals(listOf("NEW2021_001", "NEW2021_002", "NEW2021_007", "WLF001"), cachedWidgets().map { it.widgetType })
        // A second activity that is only created and started; the counts are read without any
        // waitFor, so they match the cache the first page wrote: five rows (header plus four
        // cached widgets) and four applets.
        val again = Robolectric.buildActivity(MainNativeActivity::class.java).create().start().get()
        val cached = again.supportFragmentManager.findFragmentByTag("tab0") as MainHomepageFragment
        assertEquals(5, cached.mAdapter.itemCount)
        assertEquals(4, cached.mHeader.applet!!.size)
    }

    @Test
    fun j6_widgetsShowByType() {
        open()
        // Row 1 is the NEW2021_001 card widget: a title, three main texts and a sub text on the
        // third card.
        val cards = item(1)
        assertEquals(listOf("热门活动", "社区跳蚤市场", "亲子手工课", "夏日露天电影", "25人参与"),
            listOf(R.id.txt_title, R.id.txt_main_1, R.id.txt_main_2, R.id.txt_main_3, R.id.txt_sub_3).map { text(it, cards) })
        cards.findViewById<View>(R.id.fl_3).performClick()
        assertTrue(web().endsWith("#/activity/103"))
        // Row 2 lays its cells in a two-column grid; tapping a cell opens LinkActivity, while a
        // card opens a web route.
        val grid = item(2).findViewById<RecyclerView>(R.id._cells)
        assertEquals(2, (grid.layoutManager as GridLayoutManager).spanCount)
        assertEquals(listOf("家政保洁", "家电维修"), (0..1).map { text(R.id.txt_main_title, grid.getChildAt(it)) })
        grid.getChildAt(1).performClick()
        assertEquals(LinkActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals("邻里美食节", text(R.id.txt_main_title, item(4).findViewById<RecyclerView>(R.id._cells).getChildAt(0)))
    }

    @Test
    fun reboundCardsAndGridKeepNothingOfTheEarlierWidgetAndUnknownTypeUsesWLF001() {
        open()
        val grid = item(2).findViewById<RecyclerView>(R.id._cells)
        home.mItems[1] = SingleWidgetEntity("NEW2021_001", "两张", mutableListOf(CellWidgetEntity(title = "甲"), CellWidgetEntity(title = "乙")))
        home.mItems[2] = SingleWidgetEntity("NEW2021_002", "空", mutableListOf())
        home.mAdapter.notifyItemRangeChanged(1, 2)
        assertEquals("两张", text(R.id.txt_title, item(1)))
        // With two cells bound to the card widget, fl_1 is not shown.
        assertFalse(item(1).findViewById<View>(R.id.fl_1).isShown)
        // The same grid view comes back (the holder was reused) and now has no children, so no
        // cells of the earlier widget remain.
        assertSame(grid, item(2).findViewById<RecyclerView>(R.id._cells))
        assertEquals(0, grid.childCount)
        // An entity of type NEW2099, with null in its third argument and one cell in its fourth,
        // appended as row 5; its holder is made by the WLF001 binder.
        home.mItems.add(SingleWidgetEntity("NEW2099", "未知", null, mutableListOf(CellWidgetEntity(title = "丙"))))
        home.mAdapter.notifyItemInserted(5)
        assertTrue(home.mAdapter.typePool.getItemViewBinder(rw().getChildViewHolder(item(5)).itemViewType) is MainHomepageCommonWLF001Binder)
    }

    @Test
    fun j7_appletsShowAndOpen() {
        open()
        val applets = applets()
        assertEquals(listOf("物业缴费", "报事报修", "访客通行", "全部应用"), (0..3).map { text(R.id.txt_applet_name, applets.getChildAt(it)) })
        // Reads the fill colour of an applet's background GradientDrawable.
        val colour = { i: Int -> (applets.getChildAt(i).findViewById<ImageView>(R.id.img_background).background as GradientDrawable).color!!.defaultColor }
        assertEquals(Color.parseColor("#FF8A3D"), colour(0))
        assertEquals(Color.WHITE, colour(2)) // no colour given
        applets.getChildAt(0).performClick()
        assertTrue(web().endsWith("#/property/pay"))
        // The tapped applet's entity in the header carries urlTypeChild APPLY_HOME.
        assertEquals("APPLY_HOME", home.mHeader.applet!![0].urlTypeChild)
        applets.getChildAt(3).performClick()
        assertTrue(web().endsWith("#/miniAppList"))
    }

    @Test
    fun secondQuickClickIsIgnored() {
        open()
        val banner = item(0).findViewById<LinearLayout>(R.id.ll_header_banner).getChildAt(0)
        banner.performClick()
        // nextStartedActivity takes each intent off the queue, so the null after the second click
        // means that click started nothing.
        assertNotNull(shadowOf(activity).nextStartedActivity)
        banner.performClick()
        assertNull(shadowOf(activity).nextStartedActivity)
        // After 500 ms of main-looper time the guard lets the third click through.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        banner.performClick()
        assertNotNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun j8_badgeShowsServerCountAndIconsOpenTheirPages() {
        open()
        // The expected count is fetched from the stub server directly; its "data" field is a
        // numeric string.
        val n = JSONObject(URL(ApiServer.url + "app/message/count").readText()).getString("data").toInt()
        val badge = view<BGABadgeView>(R.id.img_new)
        // The badge is visible exactly when the count is above zero, and then shows that number.
        waitFor { badge.visibility == if (n > 0) View.VISIBLE else View.GONE }
        if (n > 0) assertEquals("$n", badge.text())
        mapOf(R.id.img_msg to "/newsList", R.id.ll_location to "/selectCity?type=changeHouse", R.id.img_scan to "/scan").forEach { (id, path) ->
            view<View>(id).performClick()
            assertTrue(web().endsWith("#$path"))
        }
    }

    @Test
    fun badgeCapsAt99HidesAtZeroAndKeepsNonNumber() {
        open()
        val count = AtomicReference("")
        // Answers every path with code 0 and the current value of count as "data", so each step of
        // the test chooses the next answer.
        val fake = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex ->
                val body = """{"code":0,"msg":"","data":"${count.get()}"}""".toByteArray()
                ex.sendResponseHeaders(200, body.size.toLong())
                ex.responseBody.use { it.write(body) }
            }
            start()
        }
        // Requests made after this go to the local server; finally points the setting back at the
        // stub server and stops this one.
        System.setProperty("gt.apiurl", "http://127.0.0.1:${fake.address.port}/")
        try {
            val badge = view<BGABadgeView>(R.id.img_new)
            // Sets the next answer and posts the query event; by default it carries id 1.
            fun ask(value: String, params: Map<String, Any> = mapOf("id" to 1)) { count.set(value); post("commonquery_message_count", params) }
            // 150 is shown as "99+".
            ask("150")
            waitFor { badge.text() == "99+" && badge.isShown }
            // Zero hides the badge and clears its shown flag.
            ask("0")
            waitFor { badge.visibility == View.GONE && !badge.isShowBadge }
            // A query event without params makes no request, so the badge stays hidden even though
            // 7 is waiting.
            ask("7", emptyMap()) // no params: not asked again
            settle()
            assertEquals(View.GONE, badge.visibility)
            ask("7")
            waitFor { badge.text() == "7" && badge.isShown }
            // A non-numeric answer leaves the badge as it was, still showing 7.
            ask("abc")
            settle()
            assertTrue(badge.text() == "7" && badge.isShown)
        } finally {
            System.setProperty("gt.apiurl", ApiServer.url)
            fake.stop(0)
        }
    }

    @Test
    fun loggedOutIconsOpenLogin() {
        open(loggedIn = false)
        listOf(R.id.img_msg, R.id.ll_location, R.id.img_scan).forEach {
            // A blank page first, so a #/login left by the previous icon cannot pass the check.
            WebViewManager.main!!.loadUrl("about:blank")
            view<View>(it).performClick()
            assertTrue(web().endsWith("#/login"))
        }
    }

    @Test
    fun j9_pullRefreshesAndClosesTwoLevelOpensAndScrollFadesToolbarIn() {
        open()
        // A 30 px scroll gives the toolbar background a partial alpha, between 0.1 and 0.9.
        rw().scrollBy(0, 30)
        assertTrue(view<View>(R.id._tool_background).alpha in 0.1f..0.9f)
        rw().scrollBy(0, -30)
        val refresh = view<SmartRefreshLayout>(R.id._refresh)
        val floor = view<View>(R.id.second_floor)
        // Touches at x 100 sent straight to the refresh layout; pull presses at y 10, moves to 40,
        // then to the given y, and returns that y.
        val touch = { action: Int, y: Float -> refresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100f, y, 0)) }
        val pull = { to: Float -> touch(ACTION_DOWN, 10f); touch(ACTION_MOVE, 40f); touch(ACTION_MOVE, to); to }
        // Emptying the cached widgets lets the reload be seen when the cache again holds four.
        home.mCacheUtil.put("mainWidgets", "")
        pull(100f)
        // The header moves: the toolbar fades and the second floor comes down with it.
        assertTrue(view<View>(R.id.toolbar).alpha < 1f)
        // The finger moves from y 10 to 100, 90 px, and the second floor then sits at 90 minus its
        // height, so its bottom edge is 90 px down.
        assertEquals(90f - floor.height, floor.translationY)
        touch(ACTION_UP, 100f)
        waitFor { cachedWidgets()?.size == 4 } // reloaded
        // Right after the reload the list is still shifted down; after one second of looper time
        // it is back at 0 and the toolbar is opaque again.
        assertTrue(rw().translationY > 0f)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertEquals(0f, rw().translationY)
        assertEquals(1f, view<View>(R.id.toolbar).alpha)

        // Once two-level mode is enabled, a longer pull, to y 300, opens the second floor; its
        // content is fully opaque after 1.1 s.
        view<TwoLevelHeader>(R.id._header).setEnableTwoLevel(true)
        touch(ACTION_UP, pull(300f))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        assertEquals(1f, view<View>(R.id.second_floor_content).alpha)
    }

    @Test
    fun j11_eventsReloadAndBackMovesTaskToBack() {
        open()
        // Switches to town 2; refresh_tab reloads the whole page: its name, three rows and one
        // applet.
        AppConfig.currentTownId = "2"
        AppConfig.currentAreaName = "未来城"
        post("commonrefresh_tab")
        waitFor { text(R.id.txt_area_name) == "未来城" && rw().adapter!!.itemCount == 3 && applets().childCount == 1 }
        AppConfig.currentTownId = "1"
        AppConfig.currentAreaName = "理想花园"
        // With town 1 set again, this event reloads only the applets: four again, while the rows
        // stay at three.
        post("commonquery_refresh_applet")
        waitFor { applets().childCount == 4 }
        assertEquals(3, rw().adapter!!.itemCount)
        // Logout brings the page back to town 1 with five rows.
        post("commonlogout")
        waitFor { text(R.id.txt_area_name) == "理想花园" && rw().adapter!!.itemCount == 5 }
        // Emptying the cached header lets the wait see that marking message 3 as read reloaded and
        // stored the header again.
        home.mCacheUtil.put("mainHeader", "")
        post("commonsave_msg_read", mapOf("id" to 3))
        waitFor { home.mCacheUtil.getAsString("mainHeader")!!.isNotEmpty() }
        shadowOf(activity.application).grantPermissions(RECORD_AUDIO, READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE, ACCESS_FINE_LOCATION)
        // With the permissions held, closing the AI tips opens the assistant dialog.
        post("commonclose_ai_tips")
        waitFor { shadowOf(activity).nextStartedActivity?.component?.className == AiManageDialogActivity::class.java.name }
        // Back moves the task to the back instead of finishing the launcher.
        activity.onBackPressed()
        assertTrue(shadowOf(activity).isTaskMovedToBack)
    }

    @Test
    fun j13_titleClickShowsItsPageAndNoPagerDoesNothing() {
        open()
        val widget = item(3)
        val pager = widget.findViewById<CustomViewPager>(R.id.vp_pages)
        val tabs = widget.findViewById<LinearLayout>(R.id.ll_tabs)
        // Tapping the second tab of the WLF001 widget in row 3 shows page 1.
        tabs.getChildAt(1).performClick()
        assertEquals(1, pager.currentItem)
        // A listener with no pager does nothing: the pager stays on page 1.
        TitleClickListener(null, 0).onClick(tabs.getChildAt(0))
        assertEquals(1, pager.currentItem)
    }
}
