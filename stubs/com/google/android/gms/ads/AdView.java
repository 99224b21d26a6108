/*
 * Small stand-in written for this project: the ad SDK is not served by the package registries,
 * and ad services are not rebuilt here. Written from what the app's callers need, not copied
 * from the real library. An empty view: shows nothing and never loads an ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
