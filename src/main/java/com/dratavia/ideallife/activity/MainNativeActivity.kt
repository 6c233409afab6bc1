/*
 * Sets up the main screen. It registers a web view with WebViewManager, puts the home fragment in
 * the tabs container, shows a privacy prompt until it is accepted, and starts the Updater, whose
 * callback loads the index page into the web view. It also restores the stored user and runs the
 * token callback with the stored token. Back presses go first to the web view's history, then hide
 * the web view, then go to the home fragment. The push receiver turns broadcasts into
 * message-count events, and onDestroy removes it together with the WebViewManager link.
 */
package com.dratavia.ideallife.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.view.View
import com.dratavia.basiclib.utils.LogUtil
import com.dratavia.commonservice.network.GTNetworkManager
import com.dratavia.ideallife.BuildConfig
import com.dratavia.ideallife.Manifest
import com.dratavia.ideallife.R
import com.dratavia.ideallife.func.main.MainHomepageFragment
import com.dratavia.ideallife.updater.Updater
import com.dratavia.ideallife.updater.UpdaterFragment
import com.dratavia.ideallife.view.BaseWebView
import com.dratavia.ideallife.view.PrivacyDialog
import com.dratavia.module_common_business.UserInfoHelper
import com.dratavia.module_common_business.api.UserInfoApiService
import com.dratavia.module_common_business.data.owner.UserEntity
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.google.gson.JsonPrimitive
import com.sollenia.sdk.manager.WebViewManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/** The launcher: hosts the home page (tab 0) and the main web view, and starts the updater. */
class MainNativeActivity : FragmentActivity() {

    var lastTownId: String? = null
    var isLogin = false
    /**
     * Filled from the stored user in onCreate. It is null when no user is stored.
     */
    var mUser: UserEntity? = null

    private lateinit var webView: BaseWebView
    private lateinit var home: MainHomepageFragment
    private var pushReceiver: BroadcastReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_native)
        webView = findViewById(R.id.web_main)
        // Other code reaches this web view through WebViewManager.main until onDestroy clears it.
        WebViewManager.main = webView

        // After a recreation the fragment manager already holds the home fragment under TAB_HOME,
        // and reusing it avoids adding a second copy.
        home = supportFragmentManager.findFragmentByTag(TAB_HOME) as MainHomepageFragment?
            ?: MainHomepageFragment().also {
                // commitNow adds the fragment at once, so home is attached before anything else,
                // such as onBackPressed, uses it.
                supportFragmentManager.beginTransaction().add(R.id.fl_tabs, it, TAB_HOME).commitNow()
            }

        // Shown on every launch until is_privacy_accept is stored true. A key that was never set
        // reads as false.
        if (!UserInfoHelper.getBoolean("is_privacy_accept")) {
            val dialog = PrivacyDialog(this)
            dialog.setOnDialogCreatViewListener(JudgePrivacyListener(this, getString(R.string.privacy_text), dialog))
            dialog.setOnEnsureListener(JudgePrivacyEnsureListener)
            dialog.show()
        }

        val updater = Updater.getInstance()
        // The layout must declare an UpdaterFragment under fragment_updater, or the cast throws.
        updater.initialize(supportFragmentManager.findFragmentById(R.id.fragment_updater) as UpdaterFragment)
        updater.start { indexUrl -> webView.loadUrl(indexUrl) }

        mUser = UserInfoHelper.getUser()
        // Handles the stored token as if a request had just returned it.
        TokenHeaderCallback(this, true).onSuccess(JsonPrimitive(UserInfoHelper.getToken()))
    }

    fun showProjectChooseDialg(areaId: String) {
        // The room check runs on an IO thread and its result is handled on the main thread.
        GTNetworkManager.getInstance().create(UserInfoApiService::class.java).verifyRoom(areaId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ProjectChooseSubscriber(this, areaId, this, ""))
    }

    /** The SIP intercom sign-in: this build carries no SIP stack, so it is only logged. */
    fun dealWithSip() {
        LogUtil.i(TAG, "no SIP stack built in; intercom at ${BuildConfig.SIPSERVER} not signed in")
    }

    /** Registers, once, the receiver of push messages; each one asks the home page to re-count messages. */
    fun dealWithReceiver() {
        // Registers nothing more when called again.
        if (pushReceiver != null) return
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val extras = intent.extras
                val event = BaseEvent.withType("commonquery_message_count")
                // Each extra of the broadcast is copied into the event params under its key. A
                // broadcast without extras gives empty params.
                event.params = extras?.keySet()?.associateWith { extras.get(it) }.orEmpty()
                RxBusHelper.post(event)
            }
        }
        val filter = IntentFilter(ACTION_PUSH_MESSAGE)
        // From Android 13 a receiver registered at runtime must say whether it is exported.
        // RECEIVER_EXPORTED accepts broadcasts from other apps, limited to senders that hold
        // JPUSH_MESSAGE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Manifest.permission.JPUSH_MESSAGE, null, Context.RECEIVER_EXPORTED)
        } else {
            registerReceiver(receiver, filter, Manifest.permission.JPUSH_MESSAGE, null)
        }
        // Kept so that onDestroy can unregister it.
        pushReceiver = receiver
    }

    /** Shows tab [index] in place of the web view; the home page is the only tab. */
    fun switchTalBack(index: Int) {
        // Any index other than 0 is ignored.
        if (index != 0) return
        // commitAllowingStateLoss lets this run even after the state was saved; the change may
        // then be missing on restore.
        supportFragmentManager.beginTransaction().show(home).commitAllowingStateLoss()
        webView.visibility = View.GONE
    }

    /** Reloads the home page. */
    fun loadCache() {
        RxBusHelper.post(BaseEvent.withType("commonrefresh_tab"))
    }

    override fun onBackPressed() {
        if (webView.visibility == View.VISIBLE) {
            // With no history left, the web view is hidden instead of closing the activity, so the
            // next back press reaches the home fragment.
            if (webView.canGoBack()) webView.goBack() else webView.visibility = View.GONE
            return
        }
        // The activity closes only when the home fragment does not handle the back press.
        if (!home.onBackPressed()) super.onBackPressed()
    }

    override fun onDestroy() {
        pushReceiver?.let { unregisterReceiver(it) }
        // Clears the shared reference only if it still points here, so a web view set by a newer
        // activity is kept.
        if (WebViewManager.main === webView) WebViewManager.main = null
        super.onDestroy()
    }

    companion object {
        private const val TAG = "MainNativeActivity"
        private const val TAB_HOME = "tab0"
        /**
         * The broadcast action that the push receiver registered in dealWithReceiver listens for.
         */
        const val ACTION_PUSH_MESSAGE = "com.dratavia.ideallife.PUSH_MESSAGE"
    }
}
