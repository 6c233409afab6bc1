/*
 * Drives the voice assistant through the launcher under Robolectric, on a logged-in start from
 * startApp. The first test taps the AI button and follows the intents it starts: a first-time
 * guide, then AiManageDialogActivity. The second calls the home fragment's AIUI listener directly
 * with hand-built AIUIEvents, with no speech engine involved. It then reads the outcome from two
 * places: the BaseEvents on RxBusHelper, which listen() records into the events list and result
 * field, and the views of a dialog activity built by the test. The subscription from listen() is
 * shared state between the two phases and is disposed at the end.
 */
package com.dratavia.ideallife.activity

import android.Manifest
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dratavia.ideallife.R
import com.dratavia.ideallife.func.main.MainHomepageFragment
import com.dratavia.ideallife.startApp
import com.dratavia.ideallife.waitFor
import com.dratavia.module_common_business.UserInfoHelper
import com.dratavia.module_common_business.data.homepage.MainHomepageEntity.WidgetTotalEntity.CellWidgetEntity
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.iflytek.aiui.AIUIEvent
import com.sollenia.sdk.manager.WebViewManager
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J10: the voice assistant, from the AI button to the assistant's dialog. */
@RunWith(RobolectricTestRunner::class)
class VoiceAssistantTest {

    /**
     * Types of every BaseEvent seen while subscribed, in arrival order; the second test compares
     * it with exact lists, so the clear before the dialog phase separates the two sets.
     */
    private val events = mutableListOf<String>()
    /**
     * The "result" param of the latest commonai_result event; it stays null until one arrives and
     * is posted back onto the bus in the dialog phase.
     */
    private var result: Any? = null

    /**
     * Subscribes to every BaseEvent on the bus; the caller keeps the returned subscription and
     * disposes it when the test ends.
     */
    private fun listen() = RxBusHelper.toObservable(BaseEvent::class.java).subscribe {
        events.add(it.type)
        if (it.type == "commonai_result") result = it.params["result"]
    }

    /**
     * Collects each view under root whose text matches the ai_tips string (Android's
     * FIND_VIEWS_WITH_TEXT matches on contained text, ignoring case); an empty list means the
     * guide is not on screen.
     */
    private fun hint(root: View) = ArrayList<View>().also {
        root.findViewsWithText(it, root.context.getString(R.string.ai_tips), View.FIND_VIEWS_WITH_TEXT)
    }

    @Test
    fun firstTapGuidesThenTheAssistantWakes() {
        val activity = startApp(token = "demo-token", phone = "13800138000")
        // All four permissions are granted before any tap, so the path tested is the one taken
        // once they are held.
        shadowOf(activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION)
        // The first tap only stores IS_OPEN_AI, puts up one hint and starts no activity; the null
        // from nextStartedActivity shows nothing was queued.
        activity.findViewById<View>(R.id.img_ai).performClick()
        assertTrue(UserInfoHelper.getBoolean("IS_OPEN_AI"))
        val decor = activity.window.decorView
        assertEquals(1, hint(decor).size)
        assertEquals(null, shadowOf(activity).nextStartedActivity)

        // A tap on the hint closes the guide and opens the assistant: wake, then the dialog.
        hint(decor)[0].performClick()
        // The start is asynchronous, so the looper is idled until an intent is queued; peek leaves
        // it in place for nextStartedActivity on the next line, which takes it off the queue.
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(AiManageDialogActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(hint(decor).isEmpty())

        // With the guide already seen, a tap goes straight to the dialog.
        activity.findViewById<View>(R.id.img_ai).performClick()
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(AiManageDialogActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun spokenIntentGivesItsCellAndSpeechEventsReachTheDialog() {
        val activity = startApp(token = "demo-token", phone = "13800138000")
        val home = activity.supportFragmentManager.findFragmentByTag("tab0") as MainHomepageFragment
        val subscription = listen()
        // A minimal payload: info names one data item with sub "nlp" whose content has cnt_id "0",
        // matching the Bundle key "0"; that entry holds the bytes of a JSON object whose "intent"
        // field is the semantic JSON as a string, with intent open_door.
        val intent = JSONObject().put("semantic", JSONArray().put(JSONObject().put("intent", "open_door")))
        val info = JSONObject().put("data", JSONArray().put(JSONObject()
            .put("params", JSONObject().put("sub", "nlp"))
            .put("content", JSONArray().put(JSONObject().put("cnt_id", "0")))))
        val data = Bundle().apply { putByteArray("0", JSONObject().put("intent", intent.toString()).toString().toByteArray()) }
        home.mAIUIListener.onEvent(AIUIEvent(1, 0, 0, info.toString(), data))
        waitFor { "commonai_completed" in events }
        // Exactly one result then one completed event, in that order, and the result is the cell
        // with the given title.
        assertEquals(listOf("commonai_result", "commonai_completed"), events)
        assertEquals("一键开门", (result as CellWidgetEntity).title)

        // The dialog is built directly rather than through a tap, so the test holds the instance
        // whose views it checks.
        val dialog = Robolectric.buildActivity(AiManageDialogActivity::class.java).setup().get()
        events.clear()
        home.mAIUIListener.onEvent(AIUIEvent(6, 0, 0, null, Bundle()))
        // waitFor { true } idles the main looper once, so posted work runs before the state text
        // is read.
        waitFor { true }
        assertEquals(dialog.getString(R.string.ai_listening), dialog.findViewById<TextView>(R.id.txt_ai_state).text.toString())
        home.mAIUIListener.onEvent(AIUIEvent(15, 1, 0, null, Bundle()))
        // The cell from the first phase is posted as a new result; the web view then loads a page
        // ending in #/openDoor.
        RxBusHelper.post(BaseEvent.withType("commonai_result").apply { params = mapOf("result" to result!!) })
        waitFor { true }
        assertTrue(shadowOf(WebViewManager.main).lastLoadedUrl.endsWith("#/openDoor"))
        home.mAIUIListener.onEvent(AIUIEvent(15, 5, 0, null, Bundle()))
        waitFor { dialog.isFinishing }
        // The result posted by the test appears here too, between begin and completed.
        assertEquals(listOf("commonai_input", "commonai_begin", "commonai_result", "commonai_completed"), events)
        subscription.dispose()
    }
}
