package com.prirara.funracecaractivitygames.models

import java.io.Serializable

/** The user's own manifest (userManifest.json in filesDir), when the content has one. */
class UserModel : Serializable
