/*
 * Small stand-in written for this project: the ad SDK is not served by the package registries,
 * and ad services are not rebuilt here. Written from what the app's callers need, not copied
 * from the real library. Never loaded, so it is never shown.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    /** Always false: no ad is ever loaded. */
    public boolean isLoaded() {
        return false;
    }

    /** Does nothing. */
    public void show() {
    }
}
