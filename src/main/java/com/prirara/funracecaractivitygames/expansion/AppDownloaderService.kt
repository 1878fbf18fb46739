package com.prirara.funracecaractivitygames.expansion

import com.google.android.vending.expansion.downloader.impl.DownloaderService
import com.prirara.funracecaractivitygames.helper.Constants

class AppDownloaderService : DownloaderService() {
	
	companion object {
		val BASE64_PUBLIC_KEY = Constants.getExpansionModelFromList("com.paid.prirara.generalknowledgequiz")?.publicKey
		val SALT = byteArrayOf(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)
	}
	
	
	override fun getAlarmReceiverClassName(): String {
		return DownloaderServiceBroadcastReceiver::class.java.name
	}
	
	override fun getPublicKey(): String {
		return BASE64_PUBLIC_KEY!!//Your public key from the Google Play developer console
	}
	
	override fun getSALT(): ByteArray {
		return SALT //Your created salt, can be any random set of bytes
	}
}
