/*
 * Copies, deletes, downloads and unzips files under the app's internal storage. download fetches
 * an archive with PRDownloader, into filesDir by default, and reports progress, the saved path or
 * an error through IDownloadListener. extract then unpacks a zip on a background thread and
 * reports success through a callback. deleteRootDirChildren clears a directory tree while keeping
 * the paidGKQuiz.zip archive; copyDirs and deleteDir walk trees recursively and stop at the first
 * failure.
 */
package com.prirara.funracecaractivitygames.helper

import android.content.Context
import android.util.Log

import com.downloader.OnCancelListener
import com.downloader.OnDownloadListener
import com.downloader.OnProgressListener
import com.downloader.PRDownloader
import com.downloader.Progress
import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.callbacks.IDownloadListener
import com.prirara.funracecaractivitygames.network.NetworkUtility

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.Locale

import net.lingala.zip4j.core.ZipFile

import org.jetbrains.anko.doAsync

class FileHelper(private val context: Context) {
	
	/**
	 * Recursively copies a file or a directory tree. Returns false on the first child that fails
	 * or on any exception, which is logged with both paths.
	 */
	fun copyDirs(source: File, destination: File): Boolean {
		try {
			if (source.isDirectory) {
				if (!destination.exists()) {
					destination.mkdir()
				}
				source.list()?.let { children ->
					when {
						// An empty directory counts as copied once its destination folder exists.
						children.isEmpty() -> return true
						else -> {
							for (i in children.indices) {
								if (!copyDirs(File(source, children[i]), File(destination, children[i]))) {
									return false
								}
							}
						}
					}
				}
			} else {
				FileInputStream(source).use { inputStream ->
					FileOutputStream(destination).use { outputStream ->
						var length: Int
						// Copies in 1 KB chunks until read returns -1 at the end of the stream.
						val buffer = ByteArray(1024)
						length = inputStream.read(buffer)
						while (length != -1) {
							outputStream.write(buffer, 0, length)
							length = inputStream.read(buffer)
						}
						outputStream.flush()
					}
				}
			}
		} catch (ex: Exception) {
			ex.printStackTrace()
			Log.e("FileTAG", "copyDirs() Exception: --> $ex")
			Log.e("FileTAG", "copyDirs() Source: --> $source")
			Log.e("FileTAG", "copyDirs() Destination: --> $destination")
			return false
		}
		return true
	}
	
	/**
	 * Deletes children depth-first, because File.delete fails on a non-empty directory. A null
	 * listing skips straight to deleting the directory itself.
	 */
	fun deleteDir(file: File): Boolean {
		if (file.isDirectory) {
			val children = file.list()
			when {
				children == null -> {
				}
				children.isEmpty() -> {
				}
				else -> {
					for (i in children.indices) {
						val success = deleteDir(File(file, children[i]))
						if (!success) {
							return false
						}
					}
				}
			}
		}
		return file.delete()
	}
	
	/**
	 * Does nothing when the path does not exist.
	 */
	fun deleteFile(filePath: String) {
		val file = File(filePath)
		Log.d("FileTAG", "Delete file path: $file")
		if (file.exists()) {
			file.delete()
			Log.d("FileTAG", "File deleted successfully.")
		}
	}
	
	/**
	 * Works like deleteDir but skips any entry named paidGKQuiz.zip at every level. A folder still
	 * holding that entry is not removed, so its delete returns false and the walk stops there.
	 */
	fun deleteRootDirChildren(file: File): Boolean {
		if (file.isDirectory) {
			val children = file.list()
			when {
				children == null -> {
				}
				children.isEmpty() -> {
				}
				else -> {
					for (i in children.indices) {
						if (children[i] == "paidGKQuiz.zip") {
							continue
						}
						
						val success = deleteRootDirChildren(File(file, children[i]))
						if (!success) {
							return false
						}
					}
				}
			}
		}
		// The files directory itself is kept, and reported as a success, when the archive is its
		// only remaining entry; e.g. filesDir holding just paidGKQuiz.zip returns true without
		// deleting anything.
		if (file.absolutePath == context.filesDir.absolutePath) {
			val children = file.list()
			if (children != null) {
				if (children.size == 1 && children[0] == "paidGKQuiz.zip") {
					return true
				}
			}
		}
		return file.delete()
	}
	
	/**
	 * Returns -1 without starting when offline, after reporting no_internet to the listener;
	 * otherwise it returns the download id from PRDownloader's start.
	 */
	fun download(url: String, dirPath: String = context.filesDir.absolutePath, fileName: String = "paidGKQuiz.zip", listener: IDownloadListener?): Int {
		Log.d("FileTAG", "Download URL: $url")
		Log.d("FileTAG", "Directory for Save: $dirPath")
		Log.d("FileTAG", "Filename for Save: $fileName")
		
		return if (!NetworkUtility.isConnectedToNetwork(context)) {
			listener?.onError(-1, context.getString(R.string.no_internet))
			return -1
		} else {
			val dir = File(dirPath)
			if (!dir.exists()) {
				// Only the last path segment is created; mkdir does not create missing parents.
				dir.mkdir()
			}
			PRDownloader.download(url, dirPath, fileName)
					.build()
					.setOnProgressListener(object : OnProgressListener {
						override fun onProgress(progress: Progress?) {
							// Integer percentage of bytes received; e.g. 5242880 of 10485760 bytes
							// gives 50 and the text "5.00/10.00 MB".
							val percentage = (progress!!.currentBytes * 100 / progress.totalBytes).toInt()
							val text = getProgressSize(progress.currentBytes, progress.totalBytes)
							listener?.onProgress(percentage, text)
						}
					})
					.setOnCancelListener(object : OnCancelListener {
						override fun onCancel() {
							Log.d("FileTAG", context.getString(R.string.cancelled))
						}
					})
					.start(object : OnDownloadListener {
						override fun onDownloadComplete() {
							// Passes the full saved path, which callers can hand to extract.
							listener?.onFinish("$dirPath${File.separator}$fileName")
						}
						
						override fun onError(error: com.downloader.Error?) {
							val responseCode = error?.responseCode
							val message = error?.serverErrorMessage ?: ""
							Log.e("FileTAG", "onError() --> Message: $message")
							Log.e("FileTAG", "onError() --> Response code: $responseCode")
							// Only HTTP 404 gets its own message. Every other code, including null
							// when no error object arrives, maps to the generic message.
							val messageToShow = when (responseCode) {
								404 -> context.getString(R.string.error_404)
								else -> context.getString(R.string.some_unknown_error)
							}
							listener?.onError(responseCode, messageToShow)
						}
					})
		}
	}
	
	/**
	 * Opening the ZipFile happens on the caller's thread, and a failure there calls back false at
	 * once. The extraction itself runs under doAsync, so that callback fires on a background
	 * thread.
	 */
	fun extract(filePath: String, outputFolderPath: String = context.filesDir.absolutePath, callback: (Boolean) -> Unit) {
		try {
			Log.d("FileTAG", "Extraction started")
			val zipFile = File(filePath)
			val zipExtractor = ZipFile(zipFile)
			Log.d("FileTAG", "Extraction zip path: $zipFile")
			Log.d("FileTAG", "Extraction output folder path: $outputFolderPath")
			// unzip in the background and report the result
			doAsync {
				try {
					zipExtractor.extractAll(outputFolderPath)
					callback.invoke(true)
				} catch (ex: Exception) {
					ex.printStackTrace()
					callback.invoke(false)
				}
			}
		} catch (ex: Exception) {
			ex.printStackTrace()
			Log.e("FileTAG", "extract() Exception: --> $ex")
			callback.invoke(false)
		}
		
	}
	
	private fun getBytesToMBString(bytes: Long): String {
		// Divides by 1,048,576 and rounds to two decimals, using an English locale so the decimal
		// mark is always a dot.
		return String.format(Locale.ENGLISH, "%.2f", bytes / (1024.00 * 1024.00))
	}
	
	private fun getProgressSize(currentBytes: Long, totalBytes: Long): String {
		return getBytesToMBString(currentBytes) + "/" + getBytesToMBString(totalBytes) + " MB"
	}
}
