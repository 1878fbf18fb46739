/*
 * One no-argument callback, onSuccess, for a passed parental lock.
 */
package com.prirara.funracecaractivitygames.callbacks

interface IParentalLockSuccess {
    fun onSuccess()
}
