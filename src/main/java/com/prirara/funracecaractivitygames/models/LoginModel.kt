/*
 * Fields of a login answer, all nullable, each defaulting to null.
 */
package com.prirara.funracecaractivitygames.models

class LoginModel(
    var isSuccess: Boolean? = null,
    var isVerified: Boolean? = null,
    var isPaid: Boolean? = null,
    var applicationUserId: Int? = null,
    var error: String? = null
)
