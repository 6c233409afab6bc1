package com.dratavia.ideallife

import android.os.Looper
import com.blankj.utilcode.util.SPUtils
import com.dratavia.ideallife.activity.MainNativeActivity
import com.dratavia.ideallife.updater.Updater
import com.dratavia.module_common_business.UserInfoHelper
import com.dratavia.module_common_business.data.owner.UserEntity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

/** The API replacement in stubs/, started once per JVM on a free port; the base-URL setting points at it. */
object ApiServer {
    val url: String by lazy {
        val process = ProcessBuilder("python3", "stubs/api-server/server.py", "--port", "0").start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val line = process.inputStream.bufferedReader().readLine()
        Regex("http://\\S+").find(line)!!.value.also { System.setProperty("gt.apiurl", it) }
    }
}

/** Runs the main looper until [done] holds (requests answer on other threads). */
fun waitFor(timeoutMs: Long = 5000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}

/**
 * Starts the launcher as Android does, on a fresh store: the stored preferences and the Updater are
 * process-wide, and Robolectric keeps them from one test to the next.
 */
fun startApp(token: String = "", phone: String? = null, privacyAccepted: Boolean = true): MainNativeActivity {
    ApiServer.url
    // The host plays any sound, as a device would (Robolectric's player otherwise knows no media).
    ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
    SPUtils.getInstance().clear()
    SPUtils.getInstance("Updater").clear()
    Updater::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
    UserInfoHelper.putBoolean("is_privacy_accept", privacyAccepted)
    UserInfoHelper.putToken(token)
    UserInfoHelper.putUser(phone?.let { UserEntity(userPhone = it) })
    return Robolectric.buildActivity(MainNativeActivity::class.java).setup().get()
}
