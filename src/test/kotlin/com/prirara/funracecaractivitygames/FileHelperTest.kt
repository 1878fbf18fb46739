/*
 * Exercises FileHelper and AssetsHelper on the real filesDir of the Robolectric application.
 * Downloads come from a local StubServer and report through Listener, whose fields the test thread
 * reads after waitFor has idled the main looper. Extract reports through a callback that fills a
 * blocking queue.
 */
package com.prirara.funracecaractivitygames

import android.content.Context
import android.net.ConnectivityManager
import com.prirara.funracecaractivitygames.callbacks.IDownloadListener
import com.prirara.funracecaractivitygames.helper.AssetsHelper
import com.prirara.funracecaractivitygames.helper.FileHelper
import com.prirara.funracecaractivitygames.stubs.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class FileHelperTest {

    private val app = RuntimeEnvironment.getApplication()
    private val helper = FileHelper(app)
    /**
     * Every file here lives in this one directory, which deleteRootDirChildren also clears.
     */
    private val root = app.filesDir

    /**
     * Keeps only the last value of each callback. The fields hold their start values until a
     * callback arrives, so -1 and null mean nothing was reported.
     */
    private class Listener : IDownloadListener {
        var percentage = -1
        var finished: String? = null
        var error: Pair<Int?, String>? = null

        override fun onProgress(percentage: Int, text: String) {
            this.percentage = percentage
        }

        override fun onFinish(path: String) {
            finished = path
        }

        override fun onError(code: Int?, message: String) {
            error = code to message
        }
    }

    @Test
    fun downloadFinishesOrReportsTheError() {
        StubServer().use { server ->
            val zip = Listener()
            helper.download(server.url + "content/paidGKQuiz.zip", listener = zip)
            // The download thread posts its callbacks to the main looper, so they run only while
            // waitFor idles it.
            waitFor { zip.finished != null }
            assertEquals(100, zip.percentage)
            assertEquals(root.absolutePath + "/paidGKQuiz.zip", zip.finished)
            assertTrue(File(zip.finished!!).length() > 0)

            val missing = Listener()
            helper.download(server.url + "content/missing.zip", listener = missing)
            waitFor { missing.error != null }
            // StubServer has no context for missing.zip, so its HttpServer answers 404, which
            // arrives with the app's error_404 text.
            assertEquals(404 to app.getString(R.string.error_404), missing.error)

            // With no active network, download returns -1 at once and reports the no_internet text
            // with code -1.
            shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
            val offline = Listener()
            assertEquals(-1, helper.download(server.url + "content/paidGKQuiz.zip", listener = offline))
            assertEquals(-1 to app.getString(R.string.no_internet), offline.error)
        }
    }

    @Test
    fun extractReportsWhetherTheZipUnpacked() {
        val zip = File(root, "content.zip")
        ZipOutputStream(zip.outputStream()).use {
            it.putNextEntry(ZipEntry("dir/a.txt"))
            it.write("a".toByteArray())
        }
        val broken = File(root, "broken.zip").apply { writeText("not a zip") }
        val results = LinkedBlockingQueue<Boolean>()
        // A zip with one entry in a subfolder must unpack with that folder, and a text file named
        // .zip must give false. poll returns null after 10 seconds, and the !! turns that into a
        // failure.
        helper.extract(zip.path, File(root, "out").path) { results.put(it) }
        assertTrue(results.poll(10, TimeUnit.SECONDS)!!)
        assertEquals("a", File(root, "out/dir/a.txt").readText())
        helper.extract(broken.path, File(root, "out2").path) { results.put(it) }
        assertFalse(results.poll(10, TimeUnit.SECONDS)!!)
    }

    @Test
    fun copiesAndDeletesKeepingTheContentZip() {
        File(root, "src/dir").mkdirs()
        File(root, "src/dir/a.txt").writeText("a")
        helper.copyDirs(File(root, "src"), File(root, "copy"))
        assertEquals("a", File(root, "copy/dir/a.txt").readText())
        assertTrue(helper.deleteDir(File(root, "copy")))
        assertFalse(File(root, "copy").exists())
        helper.deleteFile(File(root, "src/dir/a.txt").path)
        assertFalse(File(root, "src/dir/a.txt").exists())

        // deleteRootDirChildren must keep paidGKQuiz.zip: afterwards the root holds that file
        // alone, and src and its contents are gone.
        File(root, "paidGKQuiz.zip").writeText("zip")
        assertTrue(helper.deleteRootDirChildren(root))
        assertEquals(listOf("paidGKQuiz.zip"), root.list()!!.toList())
    }

    @Test
    fun assetsAreSharedThroughTheFileProvider() {
        installContent()
        val assets = AssetsHelper(app)
        assertEquals(root.absolutePath + "/", assets.fileDirectoryPath())
        assertEquals("file:///sdcard/a.png", assets.stringToUri("file:///sdcard/a.png").toString())
        val uri = assets.uriFromFile("back_btn.png")
        assertEquals("content://com.paid.prirara.generalknowledgequiz.provider/assets/back_btn.png", uri.toString())
        // 48 is the width of the back_btn.png that installContent copied in. Reading it through
        // the content URI shows the provider serves the file.
        assertEquals(48, assets.uriToBitmap(uri)!!.width)
    }
}
