/*
 * Resolves paths and Uris for files under the app's internal files directory and its Assets
 * subfolder, and decodes a Bitmap from any readable Uri.
 */
package com.prirara.funracecaractivitygames.helper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build

import androidx.core.content.FileProvider

import java.io.File

class AssetsHelper(private val context: Context) {
	
	fun fileDirectoryPath(): String { // internal storage directory path
		val internalStorageDirectory = context.filesDir
		return "${internalStorageDirectory.absolutePath}/"
		
	}
	
	fun stringToUri(path: String): Uri {
		return Uri.parse(path)
	}
	
	fun uriFromFile(fileName: String): Uri {
		
		// From API 24 (N) the Uri goes through FileProvider with a fixed authority, which must
		// match a provider declared in the manifest; older versions get a plain file Uri.
		return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			FileProvider.getUriForFile(context, "com.paid.prirara.generalknowledgequiz.provider", File(fileDirectoryPath() + "Assets/" + fileName))
		} else {
			Uri.fromFile(File(fileDirectoryPath() + "Assets/" + fileName))
		}
		
	}
	
	
	/**
	 * Returns null if opening or decoding fails, including a null descriptor hitting the !!; the
	 * exception is printed, not thrown.
	 */
	fun uriToBitmap(selectedFileUri: Uri): Bitmap? {
		var image: Bitmap? = null
		try {
			val parcelFileDescriptor = context.contentResolver.openFileDescriptor(selectedFileUri, "r")!!
			val fileDescriptor = parcelFileDescriptor.fileDescriptor
			image = BitmapFactory.decodeFileDescriptor(fileDescriptor)
			parcelFileDescriptor.close()
		} catch (e: Exception) {
			e.printStackTrace()
		}
		return image
	}
	
}
