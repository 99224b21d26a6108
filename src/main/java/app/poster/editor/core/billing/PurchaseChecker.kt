package app.poster.editor.core.billing

import com.android.billingclient.api.Purchase

/** Tells whether the user has paid. */
object PurchaseChecker {

    /** True when some purchase in [purchases] is in the PURCHASED state. */
    @JvmStatic
    fun hasPurchases(purchases: List<Purchase>): Boolean =
        purchases.any { it.purchaseState == Purchase.PurchaseState.PURCHASED }
}
