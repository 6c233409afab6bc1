/*
 * Helpers for the updater's downloads and files. The listener form of downloadFile sends the
 * request through the shared OkHttp client on a new thread, then save streams the body to disk and
 * reports each new whole percentage before onSuccess or onFailed is called. The other functions
 * wrap writes and copies so that an IOException becomes false, delete folders with their contents
 * and compute MD5 hex digests.
 */
package com.dratavia.ideallife.updater

import com.dratavia.commonservice.network.GTNetworkManager
import okhttp3.HttpUrl
import okhttp3.Request
import okhttp3.ResponseBody
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import kotlin.concurrent.thread

/** File and download helpers of the Updater. */
object Utils {

    /**
     * The callbacks come on the download thread, not on the main thread.
     */
    interface DownloadListener {
        fun onProgress(progress: Int)
        fun onSuccess()
        fun onFailed()
    }

    @JvmStatic
    fun isEmpty(text: String?) = text.isNullOrEmpty()

    @JvmStatic
    fun deleteFile(file: File) = file.deleteRecursively()

    /** True for an http or https address. */
    @JvmStatic
    fun checkUrl(url: String?) = url != null && HttpUrl.parse(url) != null

    /** Downloads [url] into [file] on another thread, reporting the percentage done. */
    @JvmStatic
    fun downloadFile(url: String, file: File, listener: DownloadListener) {
        thread {
            val body = downloadFile(url)
            // A failed request and a failed write both end in onFailed.
            if (body != null && save(body, file, listener)) listener.onSuccess() else listener.onFailed()
        }
    }

    /** Downloads [url] now; null on a failure or a non-2xx answer. */
    @JvmStatic
    fun downloadFile(url: String): ResponseBody? = try {
        val response = GTNetworkManager.getInstance().client.newCall(Request.Builder().url(url).build()).execute()
        // A non-2xx response is closed before null is returned. A successful body stays open for
        // the caller to read.
        if (response.isSuccessful) response.body() else null.also { response.close() }
    } catch (e: IOException) {
        null
    }

    @JvmStatic
    fun saveFile(file: File, content: String) = saveFile(file, content.toByteArray())

    @JvmStatic
    fun saveFile(file: File, bytes: ByteArray) = try {
        // Creates missing parent folders first. A path with no parent skips this step.
        file.parentFile?.mkdirs()
        file.writeBytes(bytes)
        true
    } catch (e: IOException) {
        false
    }

    /** MD5 hex of the file; null when there is no such file. */
    @JvmStatic
    fun hash(file: File): String? = if (file.isFile) hash(file.readBytes()) else null

    @JvmStatic
    fun hash(bytes: ByteArray): String = MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }

    @JvmStatic
    fun copyFile(from: File, to: File) = try {
        // overwrite replaces an existing target file instead of failing.
        from.copyTo(to, overwrite = true)
        true
    } catch (e: IOException) {
        false
    }

    private fun save(body: ResponseBody, file: File, listener: DownloadListener): Boolean = try {
        file.parentFile?.mkdirs()
        // contentLength is -1 when the size is unknown, and progress then stays 0.
        val total = body.contentLength()
        var done = 0L
        // Starts at -1 so that the first chunk is always reported, even at 0%.
        var reported = -1
        body.byteStream().use { input ->
            file.outputStream().use { output ->
                val buffer = ByteArray(8192)
                while (true) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    output.write(buffer, 0, read)
                    done += read
                    // Integer division rounds down. For example, 4,096 of 10,000 bytes gives 40.
                    val progress = if (total > 0) (done * 100 / total).toInt() else 0
                    // Reports only when the whole percentage changes, not after every buffer.
                    if (progress != reported) {
                        reported = progress
                        listener.onProgress(progress)
                    }
                }
            }
        }
        true
    } catch (e: IOException) {
        false
    }
}
