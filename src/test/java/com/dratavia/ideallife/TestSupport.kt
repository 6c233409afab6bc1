package com.dratavia.ideallife

import android.os.Looper
import org.robolectric.Shadows.shadowOf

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
