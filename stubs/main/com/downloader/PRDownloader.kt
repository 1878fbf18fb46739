/*
 * Stand-in for PRDownloader (com.downloader), which no registry here serves: only the members that
 * FileHelper calls. A real HTTP download on a background thread; progress, completion and errors
 * (with the response code) arrive on the main thread.
 */
package com.downloader

import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.atomic.AtomicInteger

object PRDownloader {
    internal val ids = AtomicInteger()

    fun download(url: String, dirPath: String, fileName: String) = DownloadRequestBuilder(url, File(dirPath, fileName))
}

class DownloadRequestBuilder(private val url: String, private val file: File) {
    fun build() = DownloadRequest(url, file)
}

class DownloadRequest(private val url: String, private val file: File) {
    private var progressListener: OnProgressListener? = null

    fun setOnProgressListener(listener: OnProgressListener) = apply { progressListener = listener }

    // Nothing cancels a request here, so the cancel listener is never called.
    fun setOnCancelListener(listener: OnCancelListener) = this

    fun start(listener: OnDownloadListener): Int {
        val mainThread = Handler(Looper.getMainLooper())
        Thread {
            try {
                val connection = URL(url).openConnection() as HttpURLConnection
                val code = connection.responseCode
                if (code !in 200..299) {
                    val message = connection.errorStream?.bufferedReader()?.readText()
                    mainThread.post { listener.onError(Error(code, message)) }
                    return@Thread
                }
                val total = connection.contentLengthLong
                var done = 0L
                connection.inputStream.use { input ->
                    FileOutputStream(file).use { output ->
                        val buffer = ByteArray(64 * 1024)
                        var read = input.read(buffer)
                        while (read >= 0) {
                            output.write(buffer, 0, read)
                            done += read
                            val progress = Progress(done, total)
                            if (total > 0) mainThread.post { progressListener?.onProgress(progress) }
                            read = input.read(buffer)
                        }
                    }
                }
                mainThread.post { listener.onDownloadComplete() }
            } catch (ex: IOException) {
                mainThread.post { listener.onError(Error(0, ex.message)) }
            }
        }.start()
        // The id here is a running count, so it differs on each call. PRDownloader derives the id
        // from the url, folder and file name, so the same request gets the same id there.
        return PRDownloader.ids.incrementAndGet()
    }
}

interface OnProgressListener {
    fun onProgress(progress: Progress?)
}

interface OnCancelListener {
    fun onCancel()
}

interface OnDownloadListener {
    fun onDownloadComplete()
    fun onError(error: Error?)
}

class Progress(val currentBytes: Long, val totalBytes: Long)

class Error(val responseCode: Int, val serverErrorMessage: String?)
