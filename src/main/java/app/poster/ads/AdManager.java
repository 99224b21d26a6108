package app.poster.ads;

import android.content.Context;

import com.google.android.gms.ads.InterstitialAd;

import app.poster.prefs.LastShownStore;

/**
 * Shows the interstitial ad between saves. {@link #init(Context)} gives it the ad; without one
 * (or while no ad is loaded) {@link #show(AdCallback)} calls back at once.
 */
public final class AdManager {

    /** Told when the ad is closed, or at once when there is no ad to show. */
    public interface AdCallback {
        void onAdClosed();
    }

    /** Least time between two interstitials, in ms. */
    private static final long INTERVAL_MS = 60_000L;

    private static AdManager instance;

    private Context appContext;
    private InterstitialAd interstitialAd;

    private AdManager() {
    }

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /** Least time between two interstitials, in ms. */
    public static long getInterval() {
        return INTERVAL_MS;
    }

    /** Creates the interstitial ad for this application. */
    public void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        interstitialAd = new InterstitialAd(appContext);
    }

    /**
     * Shows the ad if one is loaded and records the time, then tells the callback. The
     * InterstitialAd in stubs/ reports no close event, so the callback runs as soon as show()
     * returns.
     */
    public void show(AdCallback callback) {
        InterstitialAd ad = interstitialAd;
        if (ad != null && ad.isLoaded()) {
            ad.show();
            LastShownStore.setLastShownTime(appContext, System.currentTimeMillis());
        }
        if (callback != null) {
            callback.onAdClosed();
        }
    }
}
