/*
 * Checks the Updater: the APK prompt with its ignore and update buttons, and the hot update of the
 * web bundle. The installed bundle lives in sandbox/www under the app's files, with www_new and
 * www_old used while swapping. The Updater preferences hold the ignored APK version and time and
 * the silence-mode version. Each test starts through startApp against the stub API server.
 * startWith hands the Updater a hot-update answer pointing at a local server from serve() that
 * offers chosen files and hashes. restart() clears the Updater singleton while keeping files and
 * preferences. Outcomes are read from the files, the web view's last URL, toasts and "update
 * state" lines logged under BaseWebView.
 */
package com.dratavia.ideallife.updater

import android.content.Intent
import android.os.Looper
import android.view.View
import com.blankj.utilcode.util.PathUtils
import com.blankj.utilcode.util.SPUtils
import com.dratavia.ideallife.R
import com.dratavia.ideallife.activity.MainNativeActivity
import com.dratavia.ideallife.startApp
import com.dratavia.ideallife.waitFor
import com.sollenia.sdk.manager.WebViewManager
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.time.Duration

/** J12: the APK prompt, the hot update, its failures and silence mode. */
@RunWith(RobolectricTestRunner::class)
class UpdaterTest {

    /**
     * Every server started by serve(), stopped after each test so its port is released.
     */
    private val servers = mutableListOf<HttpServer>()

    @After
    fun stopServers() = servers.forEach { it.stop(0) }

    private fun dir(name: String) = File(PathUtils.getInternalAppFilesPath(), "sandbox/$name")
    private fun url(file: File) = "file://" + file.absolutePath
    private fun sp() = SPUtils.getInstance("Updater")
    private fun loaded() = shadowOf(WebViewManager.main).lastLoadedUrl
    private fun MainNativeActivity.view(id: Int) = findViewById<View>(id)!!
    private fun MainNativeActivity.shown(id: Int) = view(id).isShown
    private fun toasted(text: String) = ShadowToast.showedCustomToast(text, android.R.id.message)
    /**
     * True once the web view logged "update state" followed by the state's name.
     */
    private fun told(state: UpdateState) = ShadowLog.getLogsForTag("BaseWebView").any { it.msg == "update state $state" }
    /**
     * Lower-case hex MD5, two digits per byte, 32 characters in all.
     */
    private fun md5(s: String) = MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }

    /**
     * Installs a bundle of web version 2.0.0, the version the stub server's own hot update
     * carries.
     */
    private fun writeBundle(text: String) {
        File(dir("www"), "index.html").apply { parentFile!!.mkdirs() }.writeText(text)
        File(dir("www"), "version.json").writeText("""{"webVersion":"2.0.0"}""")
    }

    /** Serves [files] under /b with a chcp.manifest giving each file [hash] of its content; returns the base address. */
    private fun serve(files: Map<String, String>, hash: (String) -> String = ::md5): String {
        // A JSON array of {file, hash}; for index.html with content c it holds one entry with file
        // index.html and hash md5(c) (or whatever [hash] returns).
        val manifest = JSONArray(files.map { (f, c) -> JSONObject().put("file", f).put("hash", hash(c)) }).toString()
        val all = files + ("chcp.manifest" to manifest)
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/b/") { ex ->
            val body = all[ex.requestURI.path.removePrefix("/b/")]?.toByteArray()
            ex.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            body?.let { ex.responseBody.write(it) }
            ex.close()
        }
        server.start()
        servers += server
        return "http://127.0.0.1:${server.address.port}/b"
    }

    /**
     * A hot-update answer: fileUrl points at the manifest, extractFileUrl at the base the files
     * are fetched from; updateStatus START is silence mode.
     */
    private fun hot(base: String, version: String, status: String = "STOP") = JSONObject(
        """{"code":0,"data":{"hotVersionResponseDTO":{"version":"$version","updateStatus":"$status","fileUrl":"$base/chcp.manifest","extractFileUrl":"$base"}}}"""
    )

    /** Starts the app, waits for the server's APK prompt, hands the Updater [update] in place of the server's hot update and ignores the APK. */
    private fun startWith(update: JSONObject, before: () -> Unit = {}): MainNativeActivity {
        val activity = startApp()
        // The prompt waits on the update request to the stub server, hence the longer timeout.
        waitFor(10000) { activity.shown(R.id.btn_updater_ignore) }
        before()
        // The update is handed in while the prompt is still up, and the ignore tap comes after it.
        Updater.getInstance().parseUpdateInfo(update)
        activity.view(R.id.btn_updater_ignore).performClick()
        return activity
    }

    /** The next start of the app: a new Updater, the stored files and preferences kept. */
    private fun restart(): MainNativeActivity {
        // With sInstance cleared, the next getInstance builds a new Updater, as a new process
        // would.
        Updater::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        return Robolectric.buildActivity(MainNativeActivity::class.java).setup().get()
    }

    /** Starts the app until the server's APK prompt, stores that APK as ignored a minute ago, runs [before] and starts again. */
    private fun restartWithApkIgnoredAMinuteAgo(before: () -> Unit = {}): MainNativeActivity {
        val first = startApp()
        waitFor(10000) { first.shown(R.id.btn_updater_update) }
        // V1.0.1 ignored 60,000 ms ago, inside the three-day window.
        sp().put("SP_KEY_APK_IGNORE_VERSION", "V1.0.1")
        sp().put("SP_KEY_APK_IGNORE_TIME", System.currentTimeMillis() - 60_000)
        before()
        return restart()
    }

    @Test
    fun ignoredApkPromptLetsHotUpdateInstallAndRender() {
        val activity = startApp()
        waitFor(10000) { activity.shown(R.id.btn_updater_update) && activity.shown(R.id.btn_updater_ignore) }
        activity.view(R.id.btn_updater_ignore).performClick()
        // Ignoring stores the offered version, V1.0.1.
        assertEquals("V1.0.1", sp().getString("SP_KEY_APK_IGNORE_VERSION"))
        val index = File(dir("www"), "index.html")
        waitFor(10000) { loaded() == url(index) }
        // The installed page is the stub server's bundle, its version 2.0.0, the manifest is kept
        // beside it and the staging folder is gone.
        assertEquals(File("stubs/api-server/bundle/index.html").readText(), index.readText())
        assertEquals("2.0.0", JSONObject(File(dir("www"), "version.json").readText()).getString("webVersion"))
        assertTrue(File(dir("www"), "chcp.manifest").isFile)
        assertFalse(dir("www_new").exists())
        // The progress card stays 3.5 s, then the web view is told FINISH and the surface hides.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500))
        assertTrue(told(UpdateState.FINISH))
        assertFalse(activity.shown(R.id.txt_updater_title))
        assertEquals(url(index), loaded())
    }

    @Test
    fun updateTapDownloadsApkAndOpensInstaller() {
        val activity = startApp()
        waitFor(10000) { activity.shown(R.id.btn_updater_update) }
        activity.view(R.id.btn_updater_update).performClick()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var install: Intent? = null
        // nextStartedActivity takes each intent off the queue, so intents other than ACTION_VIEW
        // are dropped while waiting for the installer.
        waitFor(10000) { app.nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW }?.also { install = it } != null }
        // The APK is handed over through a FileProvider content URI to update.apk in the cache
        // folder, with the package-archive MIME type.
        assertEquals("content://com.dratavia.ideallife.utilcode.fileprovider/cache_path/update.apk", install!!.data.toString())
        assertEquals("application/vnd.android.package-archive", install!!.type)
        assertTrue(File(PathUtils.getInternalAppCachePath(), "update.apk").isFile)
    }

    @Test
    fun apkIgnoredWithinThreeDaysIsNotOfferedUnlessForced() {
        // The installed bundle already has version 2.0.0, so the stub server's update brings
        // nothing new.
        val next = restartWithApkIgnoredAMinuteAgo { writeBundle("<html>2.0.0</html>") }
        // Nothing to show: the web view is told SKIP and loads the installed bundle itself.
        waitFor(10000) { loaded() == url(File(dir("www"), "index.html")) }
        assertTrue(told(UpdateState.SKIP))
        assertFalse(next.shown(R.id.btn_updater_update))
        // updateTip PROTOGENESIS makes the prompt appear despite the recent ignore, and without an
        // ignore button.
        Updater.getInstance().parseUpdateInfo(JSONObject(
            """{"code":0,"data":{"newProtogenesisVersionResponseDTO":{"version":"V1.0.1","updateTip":"PROTOGENESIS","fileUrl":"http://127.0.0.1/apk"}}}"""
        ))
        waitFor { next.shown(R.id.btn_updater_update) }
        assertEquals(View.GONE, next.view(R.id.btn_updater_ignore).visibility)
    }

    @Test
    fun apkIgnoredWithinThreeDaysLetsHotUpdateRunAndFinish() {
        // No bundle is installed, so the stub server's hot update runs: FINISH is logged, SKIP is
        // not, and the progress card is gone.
        val next = restartWithApkIgnoredAMinuteAgo()
        waitFor(10000) { loaded() == url(File(dir("www"), "index.html")) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500))
        assertTrue(told(UpdateState.FINISH))
        assertFalse(told(UpdateState.SKIP) || next.shown(R.id.txt_updater_title))
    }

    @Test
    fun wrongHashStopsUpdateWithoutInstalling() {
        // Every manifest hash is 32 zeros, so no file matches; the old bundle stays and no staging
        // folder remains.
        val base = serve(mapOf("index.html" to "<html>3.0.0</html>")) { "0".repeat(32) }
        startWith(hot(base, "3.0.0")) { writeBundle("old") }
        waitFor(10000) { toasted("资料包更新错误") }
        assertEquals("old", File(dir("www"), "index.html").readText())
        assertFalse(File(dir("www_new"), "index.html").exists() || dir("www_old").exists())
    }

    @Test
    fun bundleWithoutIndexRollsBack() {
        // The bundle has no index.html, so installing it fails.
        val base = serve(mapOf("app.js" to "js"))
        val www = dir("www")
        // No earlier bundle: everything is cleared and the app's own assets are rendered.
        startWith(hot(base, "3.0.0"))
        waitFor(10000) { toasted("资料包更新失败") }
        assertFalse(www.exists() || dir("www_old").exists() || dir("www_new").exists())
        assertEquals("file:///android_asset/main/index.html", loaded())
        // An earlier bundle: it comes back from www_old.
        writeBundle("old")
        // Clears the earlier failure toast so it cannot pass the next wait.
        ShadowToast.reset()
        Updater.getInstance().parseUpdateInfo(hot(base, "3.0.1"))
        waitFor(10000) { toasted("资料包更新失败") }
        // The earlier bundle is back from www_old, without the new app.js.
        assertEquals("old", File(www, "index.html").readText())
        assertFalse(File(www, "app.js").exists() || dir("www_old").exists())
        assertEquals(url(File(www, "index.html")), loaded())
    }

    @Test
    fun silenceModeKeepsBundleForNextStart() {
        // Version 2.0.0 as on the API server, which then offers no hot update of its own at the next start.
        val base = serve(mapOf("index.html" to "<html>silent</html>"))
        // Silence mode: the bundle is downloaded to www_new and its version stored, with no
        // progress card and no www yet.
        val activity = startWith(hot(base, "2.0.0", "START"))
        waitFor(10000) { sp().getString("SP_KEY_HOT_SILENCE_VERSION") == "2.0.0" }
        assertFalse(activity.shown(R.id.txt_updater_title))
        assertTrue(File(dir("www_new"), "index.html").isFile)
        assertFalse(dir("www").exists())
        // At the next start www_new becomes www, the silence key is removed and the web view loads
        // the new page.
        restart()
        assertEquals("<html>silent</html>", File(dir("www"), "index.html").readText())
        assertFalse(dir("www_new").exists() || sp().contains("SP_KEY_HOT_SILENCE_VERSION"))
        waitFor(10000) { loaded() == url(File(dir("www"), "index.html")) }
    }
}
