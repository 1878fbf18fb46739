/*
 * Told by BaseActivity after a purchase has been stored.
 */
package com.prirara.funracecaractivitygames.callbacks

interface IItemPurchased {
    fun OnItemSuccessfullyPurchased()
}
