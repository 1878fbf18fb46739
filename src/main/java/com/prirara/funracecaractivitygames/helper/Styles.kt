package com.prirara.funracecaractivitygames.helper

import android.content.Context
import android.graphics.Typeface

class Styles {

    /** The font of that name from the content's Assets, or null when it can't be loaded. */
    fun fontStyle(fileName: String, context: Context): Typeface? = try {
        Typeface.createFromFile(AssetsHelper(context).fileDirectoryPath() + "Assets/" + fileName)
    } catch (ex: Exception) {
        null
    }
}
