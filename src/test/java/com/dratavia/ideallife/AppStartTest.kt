package com.dratavia.ideallife

import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import com.dratavia.ideallife.activity.MainNativeActivity
import com.dratavia.ideallife.activity.TokenHeaderCallback
import com.dratavia.ideallife.func.main.MainHomepageFragment
import com.dratavia.ideallife.view.PrivacyDialog
import com.dratavia.module_common_business.UserInfoHelper
import com.dratavia.module_common_business.config.AppConfig
import com.dratavia.module_common_business.view.GTDialog
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.router.LinkActivity
import com.google.gson.JsonPrimitive
import com.sollenia.sdk.manager.WebViewManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** J1 to J4: the start, the privacy consent, the token and the project prompt. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun startShowsHomePageStartsUpdaterAndReadsToken() {
        val activity = startApp(token = "demo-token", phone = "13800138000")
        val home = activity.supportFragmentManager.findFragmentByTag("tab0") as MainHomepageFragment
        assertTrue(home.isVisible)
        waitFor { AppConfig.login && AppConfig.currentAreaId == "A1" }
        assertEquals("1", AppConfig.currentTownId)
        assertEquals("1", activity.lastTownId)
        // The updater asked the server: the newer APK of the data file is offered.
        waitFor { activity.findViewById<View>(R.id.btn_updater_update).isShown }
        // Logged in, the push receiver is registered: a message asks the home page to count again.
        val events = mutableListOf<BaseEvent>()
        val subscription = RxBusHelper.toObservable(BaseEvent::class.java).subscribe { events += it }
        activity.sendBroadcast(Intent(MainNativeActivity.ACTION_PUSH_MESSAGE).putExtra("msgId", "7"))
        waitFor { events.any { it.type == "commonquery_message_count" && it.params["msgId"] == "7" } }
        subscription.dispose()
    }

    @Test
    fun privacyDialogRefusalClosesAppAndLinksTitlesBeforeConsent() {
        val refused = startApp(privacyAccepted = false)
        (ShadowDialog.getLatestDialog() as PrivacyDialog).findViewById<View>(R.id.btn_refuse).performClick()
        assertTrue(refused.isFinishing)
        assertFalse(UserInfoHelper.getBoolean("is_privacy_accept"))

        val activity = org.robolectric.Robolectric.buildActivity(MainNativeActivity::class.java).setup().get()
        val dialog = ShadowDialog.getLatestDialog() as PrivacyDialog
        assertTrue(dialog.isShowing)
        val view = dialog.findViewById<TextView>(R.id.txt_agreement)
        val text = view.text as Spanned
        fun <T> covered(type: Class<T>) = text.getSpans(0, text.length, type).map { text.subSequence(text.getSpanStart(it), text.getSpanEnd(it)).toString() to it }
        val titles = listOf("《用户服务协议》", "隐私权政策")
        assertEquals(titles, covered(ForegroundColorSpan::class.java).map { it.first })
        val links = covered(ClickableSpan::class.java)
        assertEquals(titles, links.map { it.first })
        links.zip(listOf("userDeal", "userPrivacy")).forEach { (link, page) ->
            link.second.onClick(view)
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(LinkActivity::class.java.name, started.component!!.className)
            assertEquals("https://h5.example/ruxin-H5/$page?terminalId=123", JSONObject(started.getStringExtra("EXTRA_PARAMS")).getString("url"))
        }

        dialog.findViewById<View>(R.id.btn_confirm).performClick()
        assertTrue(UserInfoHelper.getBoolean("is_privacy_accept"))
        assertNotNull(shadowOf(activity).lastRequestedPermission)
        ShadowDialog.reset()
        org.robolectric.Robolectric.buildActivity(MainNativeActivity::class.java).setup()
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun tokenSetsProjectAndEmptyTokenLogsOut() {
        val activity = startApp()
        assertFalse(AppConfig.login)
        TokenHeaderCallback(activity, true).onSuccess(JsonPrimitive("demo-token"))
        // Without a stored user's phone the project is set, but the user stays logged out.
        waitFor { AppConfig.currentAreaName == "理想花园" }
        assertFalse(AppConfig.login)
        TokenHeaderCallback(activity, false).onSuccess(JsonPrimitive(""))
        assertFalse(activity.isLogin)
    }

    @Test
    fun projectPromptOpensChooserOncePerArea() {
        val activity = startApp(token = "demo-token", phone = "13800138000")
        waitFor { AppConfig.login }
        ShadowDialog.reset()
        activity.showProjectChooseDialg("A2")
        waitFor { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog() as GTDialog
        assertEquals("欢迎来到未来城", dialog.findViewById<TextView>(R.id.txt_title).text.toString())
        dialog.findViewById<View>(R.id.btn_ensure).performClick()
        assertTrue(shadowOf(WebViewManager.main).lastLoadedUrl.endsWith("#/chooseBuilding?areaId=A2&areaName=未来城"))

        ShadowDialog.reset()
        activity.showProjectChooseDialg("A2")
        activity.showProjectChooseDialg("A1")
        Thread.sleep(500)
        waitFor { true }
        assertNull(ShadowDialog.getLatestDialog())
    }
}
