/*
 * Billing stand-in, always unpaid. Small stand-in written for this project: the billing library
 * is not served by the package registries. Written from what the app's callers need, not copied
 * from the real library.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class Purchase {
    /** Purchase states. */
    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {
        }
    }

    private final int purchaseState;
    private final boolean acknowledged;
    private final List<String> products;

    public Purchase(int purchaseState, boolean acknowledged, List<String> products) {
        this.purchaseState = purchaseState;
        this.acknowledged = acknowledged;
        this.products = products == null ? new ArrayList<>() : new ArrayList<>(products);
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public List<String> getProducts() {
        return new ArrayList<>(products);
    }
}
