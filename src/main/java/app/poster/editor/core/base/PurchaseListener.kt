package app.poster.editor.core.base

import com.android.billingclient.api.Purchase

/** An activity told the user's purchases (Post_Base calls it in onCreate). */
interface PurchaseListener {
    fun checkPurchases(purchases: List<Purchase>)
}
