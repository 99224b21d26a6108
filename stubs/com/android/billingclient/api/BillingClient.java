/*
 * Billing stand-in, always unpaid. Small stand-in written for this project: the billing library
 * is not served by the package registries. Written from what the app's callers need, not copied
 * from the real library. The only question the app asks is "which purchases are there?", and
 * the answer is always none.
 */
package com.android.billingclient.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public BillingClient(Context context) {
    }

    /** Always an empty list: nothing is bought. */
    public List<Purchase> queryPurchases() {
        return new ArrayList<>();
    }
}
