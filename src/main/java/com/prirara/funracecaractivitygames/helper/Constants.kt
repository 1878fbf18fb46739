package com.prirara.funracecaractivitygames.helper

import android.content.Context

object Constants {

    /** The server addresses are settings: a run points them elsewhere with these system properties. */
    val API_BASE_URL: String get() = System.getProperty("app.api_base_url", "https://portal.company.example/api/")
    val CONTENT_URL: String get() = System.getProperty("app.content_url", "https://portal.company.example/content/paidGKQuiz.zip")

    class ExpansionModel(val packageName: String, val publicKey: String)

    // The licence key of each package comes from its Play Console; none is kept here.
    private val expansionModels = listOf(ExpansionModel("com.paid.prirara.generalknowledgequiz", ""))

    fun getExpansionModelFromList(packageName: String) = expansionModels.firstOrNull { it.packageName == packageName }

    @Suppress("DEPRECATION")
    fun isSamsungStoreApp(context: Context) =
        context.packageManager.getInstallerPackageName(context.packageName) == "com.sec.android.app.samsungapps"
}
