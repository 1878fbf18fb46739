package com.prirara.funracecaractivitygames.models

import java.io.Serializable

/** The root manifest of the downloaded content (manifest.json in filesDir). */
class Manifest(
    var appOrientation: String? = null,
    var audio: String? = null,
    var productId: String? = null,
    var modules: ArrayList<ModuleQuizCategory>? = null
) : Serializable
