package com.telrebex.postermaker.socialpostplanner.social_activity

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import app.poster.editor.core.base.PurchaseListener
import com.android.billingclient.api.BillingClient

/**
 * Base of the app's activities. Subclasses may override [systemUiFlags] (the decor view's system UI
 * visibility flags); an activity that is a [PurchaseListener] is told the current purchases once it
 * is created (BillingClient in stubs/ always answers none, i.e. unpaid).
 */
open class Post_Base : FragmentActivity() {

    open val systemUiFlags: Int
        get() = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (this is PurchaseListener) {
            checkPurchases(BillingClient(this).queryPurchases())
        }
    }
}
