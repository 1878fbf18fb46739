/*
 * A dialog with close and unlock buttons, both playing the click sound before dismissing. Unlock
 * starts the purchase through the billing processor of the activity given to setIDialogSingle; the
 * outcome arrives later in that activity's onProductPurchased, not here. If no activity was set,
 * unlock only dismisses.
 */
package com.prirara.funracecaractivitygames.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.activities.BaseActivity
import com.prirara.funracecaractivitygames.models.Manifest
import com.prirara.funracecaractivitygames.utility.MusicUtility

/** Offers the purchase that unlocks the locked categories; the product is the root manifest's productId. */
class LevelLockDialog(private val manifest: Manifest?) : DialogFragment() {

    /**
     * Set through setIDialogSingle before the dialog is shown; null makes unlock a plain dismiss.
     */
    private var purchaseActivity: BaseActivity? = null

    fun setIDialogSingle(activity: BaseActivity) {
        purchaseActivity = activity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_level_lock, container, false)
        view.findViewById<View>(R.id.close).setOnClickListener {
            MusicUtility(requireContext()).onSelection()
            dismiss()
        }
        view.findViewById<View>(R.id.btnUnlock).setOnClickListener {
            MusicUtility(requireContext()).onSelection()
            // The activity is both the billing owner and the screen the purchase flow starts from;
            // a null manifest passes a null product id.
            purchaseActivity?.let { it.getBillingProcessor()?.purchase(it, manifest?.productId) }
            dismiss()
        }
        return view
    }
}
